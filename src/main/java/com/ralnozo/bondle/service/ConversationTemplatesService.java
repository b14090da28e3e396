/*
 * Declares the Retrofit endpoints for conversation templates: one lists them, one applies a
 * template to create something new, and one applies it to an existing conversation. The template
 * is chosen by an id in the path.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.ApplyConversationTemplateRequest;
import com.ralnozo.bondle.model.ApplyExistingConversationTemplateRequest;
import com.ralnozo.bondle.model.ConversationTemplate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ConversationTemplatesService {

  @GET("api/conversations-templates")
  Call<List<ConversationTemplate>> findAllTemplates();

  @POST("api/conversations-templates/{templateId}/apply")
  Call<Void> applyTemplate(
      @Path("templateId") String templateId,
      @Body ApplyConversationTemplateRequest request
  );

  /**
   * Uses the same template id path as applyTemplate, but its request type carries the target
   * conversation, and the endpoint ends in apply-existing-conversation.
   */
  @POST("api/conversations-templates/{templateId}/apply-existing-conversation")
  Call<Void> applyTemplateExistingConversation(
      @Path("templateId") String templateId,
      @Body ApplyExistingConversationTemplateRequest request
  );

}
