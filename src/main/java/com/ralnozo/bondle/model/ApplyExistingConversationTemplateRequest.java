/*
 * Pairs a conversation id with the id of a template to apply to it. It can be built empty and
 * filled through setters, or filled at once through the two-argument constructor. Neither id is
 * checked, so either may be null.
 */
package com.ralnozo.bondle.model;

public class ApplyExistingConversationTemplateRequest {
    private String conversationId;
    private String templateId;

    public ApplyExistingConversationTemplateRequest() {
    }

    public ApplyExistingConversationTemplateRequest(String conversationId, String templateId) {
        this.conversationId = conversationId;
        this.templateId = templateId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
