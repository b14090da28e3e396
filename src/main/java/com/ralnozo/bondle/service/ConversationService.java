/*
 * Declares the HTTP endpoints the client uses for conversations and their parts: listing and
 * paging conversations, membership and invitations, messages and topics, notes, milestones, tasks
 * and task notes, documents, audit logs and user emails. Retrofit turns each method into a request
 * built from its annotations, with ids placed in URL path segments and optional filters sent as
 * query parameters. Each method only returns a Call, and no request goes out until the caller
 * executes or enqueues it. For methods typed Call<Void>, only the response status matters because
 * any body is discarded. The paths use several roots (api/con, api/conversations, api/tasks,
 * api/mytasks, api/documents, api/audit, api/users), so related operations do not always share a
 * prefix.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.AddConversationMessageRequest;
import com.ralnozo.bondle.model.AddConversationNoteRequest;
import com.ralnozo.bondle.model.AddParticipantsRequest;
import com.ralnozo.bondle.model.AddParticipantsResponse;
import com.ralnozo.bondle.model.AddTaskNoteRequest;
import com.ralnozo.bondle.model.ApplyTopicToMessageRequest;
import com.ralnozo.bondle.model.BasicRequest;
import com.ralnozo.bondle.model.ChangeTaskStatusRequest;
import com.ralnozo.bondle.model.ConversationDetails;
import com.ralnozo.bondle.model.ConversationHistory;
import com.ralnozo.bondle.model.ConversationLog;
import com.ralnozo.bondle.model.ConversationMessage;
import com.ralnozo.bondle.model.ConversationNote;
import com.ralnozo.bondle.model.ConversationView;
import com.ralnozo.bondle.model.CreateConversationRequest;
import com.ralnozo.bondle.model.CreateConversationResponse;
import com.ralnozo.bondle.model.CreateTaskRequest;
import com.ralnozo.bondle.model.CreateTaskResponse;
import com.ralnozo.bondle.model.EditConversationMessageRequest;
import com.ralnozo.bondle.model.FavouriteRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Page;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.RemoveParticipantResponse;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UnifiedMessage;
import com.ralnozo.bondle.model.UpdateConversationNoteRequest;
import com.ralnozo.bondle.model.UpdateNameAndPurposeRequest;
import com.ralnozo.bondle.model.UpdateTaskNoteRequest;
import com.ralnozo.bondle.model.UpdateTaskRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConversationService {

    /**
     * Get all UI conversation.
     */
    @GET("api/con/conversations-in-page?favoriteConversations=true")
    @Headers({
            "CONNECT_TIMEOUT:20",
            "READ_TIMEOUT:20",
            "WRITE_TIMEOUT:20"
    })
    Call<ListUIConversationsResponse>  findUIConversations(@Query("open") Boolean open,@Query("page") int page, @Query("size") int size);

    /**
     * Get all UI conversation.
     */
    @GET("api/con/conversations-in-page?favoriteConversations=true")
    @Headers({
            "CONNECT_TIMEOUT:20",
            "READ_TIMEOUT:20",
            "WRITE_TIMEOUT:20"
    })
    Call<ListUIConversationsResponse> findUIConversations(@Query("open") Boolean open, @Query("name") String name , @Query("participantIds[]") String[] participantIds, @Query("page") int page, @Query("size") int size);

    /**
     * Get all UI conversation.
     */
    @GET("api/conversations/")
    Call<ListUIConversationsResponse>  findAllUIConversations(@Query("open") Boolean open);
    /**
     * Accept invitation from conversation.
     */
    @POST("api/conversations/{conversationId}/accept")
    Call<Void> acceptInvitation(@Path("conversationId") String conversationId);

    /**
     * Sends an empty POST to reopen the conversation. Because the result is Call<Void>, callers
     * learn whether it worked only from the HTTP status.
     */
    @POST("api/conversations/{conversationId}/reopen")
    Call<Void>  reopenConversation(@Path("conversationId") String conversationId);



    /**
     * Change task status.
     */
    @PUT("api/conversations/tasks/{taskId}/status")
    Call<Void> changeTaskStatus(@Path("taskId") String taskId , @Body ChangeTaskStatusRequest request);


    /**
     * Start milestone.
     */
    @POST("api/conversations/{conversationId}/milestone/{milestoneId}/start")
    Call<Void> startMilestone(@Path("conversationId")String conversationId, @Path("milestoneId") String milestoneId);


    /**
     * Complete milestone.
     */
    @POST("api/conversations/{conversationId}/milestone/{milestoneId}/complete")
    Call<Void> completeMilestone(@Path("conversationId")String conversationId, @Path("milestoneId") String milestoneId);

    /**
     * Return owners of conversation.
     */
    @GET("api/conversations/{conversationId}/owners")
    Call<List<Participant>> getOwners(@Path("conversationId")String conversationId);

    /**
     * Fetches every milestone of one conversation in a single unpaged list. The milestone ids it
     * returns are the ones startMilestone and completeMilestone expect alongside the same
     * conversationId.
     */
    @GET("api/conversations/{conversationId}/milestones")
    Call<List<Milestone>> findMilestonesByConversationId(@Path("conversationId")String conversationId);

    /**
     * Add message to conversation.
     */
    @Headers({
            "CONNECT_TIMEOUT:10",
            "READ_TIMEOUT:10",
            "WRITE_TIMEOUT:10"
    })
    @POST("api/conversations/messages")
    Call<Void> addMessage(@Body AddConversationMessageRequest request);

    /**
     * Mark full conversation as read.
     */
    @POST("api/con/{conversationId}/read")
    Call<Void> markRead(@Path("conversationId") String conversationId);


    /**
     * Edit conversation message.
     */
    @PATCH("api/conversations/messages")
    Call<UnifiedMessage> editMessage(@Body EditConversationMessageRequest request);

    /**
     * Returns all users with shared conversation @many-to-many.
     *
     * @return Returns all users with shared conversation
     */
    @GET("api/conversations/all-participants-in-all-conversations")
    Call<List<List<String>>> getAllParticipants();

    /**
     * Returns all participants of conversation
     *
     * @return Participants of conversation
     */
    @GET("api/conversations/{conversationId}/participants/all")
    @Headers({
            "CONNECT_TIMEOUT:20",
            "READ_TIMEOUT:20",
            "WRITE_TIMEOUT:20"
    })
    Call<List<Participant>> getAllParticipants(@Path("conversationId") String conversationId);

    /**
     * Adds all participants to conversation
     *
     */
    @POST("api/conversations/{conversationId}/participants/all")
    Call<AddParticipantsResponse> addAllParticipants(@Path("conversationId") String conversationId, @Body AddParticipantsRequest request);

    /**
     * Apply topic to conversation message.
     *
     * @return Conversation message
     */
    @POST("api/conversations/messages/topic/assign")
    Call<ConversationMessage> assignTopic(@Body ApplyTopicToMessageRequest topic);

    /**
     * Unassign topic from conversation message.
     *
     * @return Conversation message
     */
    @POST("api/conversations/messages/topic/unassign")
    Call<ConversationMessage> unassignTopic(@Body ApplyTopicToMessageRequest topic);

    /**
     * Add new topic.
     *
     */
    @POST("api/conversations/{conversationId}/topics")
    Call<Topic> addTopic(@Path("conversationId") String conversationId, @Query("topic") String topic);

    /**
     * List all topics of conversation.
     */
    @GET("api/conversations/{conversationId}/topics")
    Call<List<Topic>> listTopics(@Path("conversationId") String conversationId);

    /**
     * Remove topic from conversation.
     */
    @DELETE("api/conversations/topics/{topicId}")
    Call<Void> removeTopic(@Path("topicId") String topicId);

    /**
     * Update topic.
     *
     */
    @PATCH("api/conversations/topics/{topicId}")
    Call<Void> updateTopic(@Path("topicId") String topicId, @Query("topic") String topic);

    /**
     * Add participants to conversation.
     *
     * @return Participants were added to conversation
     */
    @POST("api/conversations/{conversationId}/participants")
    Call<AddParticipantsResponse> addParticipants(@Path("conversationId") String conversationId, @Body AddParticipantsRequest participant);

    /**
     * Remove the participant from conversation.
     *
     * @param conversationId id of conversation
     * @param participantId id of participant
     * @return Participant was removed from conversation
     */
    @DELETE("api/conversations/{conversationId}/participants/{participantId}")
    Call<RemoveParticipantResponse> removeParticipant(@Path("conversationId") String conversationId, @Path("participantId") String participantId);

    /**
     * List participants of conversation.
     *
     * @return Conversation participants.
     */
    @GET("api/conversations/{conversationId}/participants")
    Call<List<Participant>> listParticipant(@Path("conversationId") String conversationId);

    /**
     * Mute conversation.
     */
    @PUT("api/conversations/{conversationId}/mute")
    Call<Void> muteConversation(@Path("conversationId") String conversationId);

    /**
     * Unmute conversation.
     */
    @PUT("api/conversations/{conversationId}/unmute")
    Call<Void> unmuteConversation(@Path("conversationId") String conversationId);

    /**
     * Reject invitation to conversation.
     *
     * @param conversationId id of conversation.
     */
    @POST("api/conversations/{conversationId}/reject")
    Call<Void> rejectInvitation(@Path("conversationId") String conversationId);

    /**
     * Leave conversation.
     */
    @DELETE("api/conversations/{conversationId}/leave")
    Call<Void> leaveConversation(@Path("conversationId") String conversationId);

    /**
     * Close conversation.
     */
    @POST("api/conversations/{conversationId}/close")
    Call<Void> closeConversation(@Path("conversationId") String conversationId);

    /**
     * Checks if there is any demo conversation that still can be created to
     * current account.
     *
     * @return True if can be created or False otherwise.
     */
    @GET("api/conversations/need-to-create-demo-conversation")
    Call<Boolean> shouldCreateDemoConversation();

    /**
     * Create system conversation.
     */
    @POST("api/conversations/create-system-conversations")
    Call<Void> createSystemConversations();

    /**
     * Delete the message.
     *
     * @return Message was deleted
     */
    @DELETE("api/conversations/messages/{conversationMessageId}")
    Call<Void> deleteMessage(@Path("conversationMessageId") String conversationMessageId);

    /**
     * Edit name of conversation.
     *
     * @return Details of the conversation.
     */
    @PUT("api/conversations/{conversationId}/edit-name")
    Call<Void> editConversationName(@Path("conversationId") String conversationId, @Query("name") String conversationName);

    /**
     * Add note to conversation.
     */
    @POST("api/conversations/{conversationId}/notes")
    Call<Void> addNote(@Path("conversationId") String conversationId, @Body AddConversationNoteRequest request);

    /**
     * Delete note from conversation.
     */
    @DELETE("api/conversations/notes/{noteId}")
    Call<Void> deleteNote(@Path("noteId") String noteId);

    /**
     * List notes of conversation.
     */
    @GET("api/conversations/{conversationId}/notes")
    Call<List<ConversationNote>> listNotes(@Path("conversationId") String conversationId);

    /**
     * Search notes of conversations.
     */
    @GET("api/conversations/{conversationId}/notes/search")
    Call<List<ConversationNote>> searchNotes(@Path("conversationId") String conversationId, @Query("searchText") String searchString);


    /**
     * Update conversation note.
     */
    @PATCH("api/conversations/notes/{noteId}")
    Call<Void> updateNote(@Path("noteId") String noteId, @Body UpdateConversationNoteRequest request);

    /**
     * Create conversation.
     */
    @POST("api/conversations")
    Call<CreateConversationResponse> create(@Body CreateConversationRequest request);

    /**
     * Create conversation.
     */
    @POST("api/conversations/create-and-invite-external-users")
    Call<CreateConversationResponse> createAndInviteExternalUsers(@Body CreateConversationRequest request);

    /**
     * Retrieve conversation by id.
     */
    @GET("api/conversations/{conversationId}")
    Call<UIConversation> findConversationById(@Path("conversationId") String conversationId);

    /**
     * Update name of conversation.
     */
    @PUT("api/conversations/{conversationId}/update-name-and-purpose")
    Call<Void> updateNameAndPurpose(@Path("conversationId") String conversationId, @Body UpdateNameAndPurposeRequest nameAndPurposeRequest);

    /**
     * Favorite a conversation/ Mark that conversation is favorite
     */
    @PUT("api/conversations/favorite")
    Call<ResponseBody> markFavouriteConversation(@Body FavouriteRequest request);

    /**
     * Set custom email of conversation.
     */
    @POST("api/conversations/{conversationId}/set-custom-b2eEmail")
    Call<Void> updateConversationEmail(@Path("conversationId") String conversationId, @Body BasicRequest request);

    /**
     * Create task.
     */
    @POST("api/conversations/tasks")
    Call<CreateTaskResponse> createTask(@Body CreateTaskRequest request);

    /**
     * Unlike updateTask and changeTaskStatus, which address a task by taskId alone, this lookup
     * needs both the conversation id and the task id in the path.
     */
    @GET("api/conversations/{conversationId}/tasks/{taskId}")
    Call<Task> findTaskById(@Path("conversationId") String conversationId, @Path("taskId") String taskId);

    /**
     * Update task.
     */
    @PUT("api/conversations/tasks/{taskId}")
    Call<Task> updateTask(@Path("taskId") String taskId,@Body UpdateTaskRequest request);

    /**
     * Reads one cursor-based slice of the conversation view. If cursor is null, Retrofit omits it
     * from the query. If topicId is null, no topic filter is sent. The primitive size and
     * messageOnly values are always sent, and messageOnly goes out under the key onlyMessage. For
     * example, a call with cursor null, topicId "t1", size 20 and messageOnly false produces the
     * query topicId=t1&size=20&onlyMessage=false.
     */
    @GET("api/con/{conversationId}/view")
    Call<ConversationView> findUnifiedView(@Path("conversationId") String conversationId, @Query("cursor") String cursor, @Query("topicId") String topicId, @Query("size") int size, @Query("onlyMessage") boolean messageOnly);

    /**
     * Uses the same query shape as findUnifiedView but reads the messages endpoint and returns a
     * ConversationHistory. The parameter mainCursor is sent under the key cursor. If mainCursor or
     * topicId is null, Retrofit drops it from the query.
     */
    @GET("api/con/{conversationId}/messages")
    Call<ConversationHistory> findUnifiedMessagesByPage(@Path("conversationId") String conversationId, @Query("cursor") String mainCursor, @Query("topicId") String topicId, @Query("size") int size, @Query("onlyMessage") boolean messageOnly);

    /**
     * Find messages of conversation by page.
     * @param conversationId id of Conversation
     * @param page page number
     * @param size page size
     */
    @GET("api/con/{conversationId}/messages?cursor=&")
    Call<ConversationHistory> findMessagesByPage(@Path("conversationId") String conversationId, @Query("cursor1") String cursor1, @Query("page") int page, @Query("size") int size, @Query("sort") String sort, @Query("topicId") String topicId);

    /**
     * Task notes are read from a comments path under api/tasks rather than a notes path, and they
     * come back as FileNote objects, not ConversationNote.
     */
    @GET("api/tasks/comments/{taskId}")
    Call<List<FileNote>> getTaskNotes(@Path("taskId") String taskId);

    /**
     * The task this note belongs to must travel inside AddTaskNoteRequest, because the path has no
     * task id segment.
     */
    @POST("api/tasks/notes")
    Call<Void> addTaskNote(@Body AddTaskNoteRequest request);

    /**
     * Deletes a task note by its own id only, so neither the task id nor the conversation id is
     * needed.
     */
    @DELETE("api/tasks/notes/{noteId}")
    Call<Void> deleteTaskNote(@Path("noteId") String noteId);

    /**
     * Neither the note id nor the task id appears in the path, so UpdateTaskNoteRequest must carry
     * whatever identifies the note being changed.
     */
    @PATCH("api/tasks/notes")
    Call<Void> updateTaskNote(@Body UpdateTaskNoteRequest request);


    /**
     * The Java parameter names do not match the query keys they fill. The argument named sort is
     * sent as status, createdAt is sent as sort, and empty is sent as search. Retrofit skips any
     * of these three strings that is null, while page and size are always sent. For example,
     * arguments ("OPEN", 0, 10, null, null) produce status=OPEN&page=0&size=10. The result arrives
     * wrapped in a Page.
     */
    @GET("api/mytasks")
    Call<Page<Task>> findMyTasksByPage(@Query("status") String sort, @Query("page") int page, @Query("size") int size, @Query("sort") String createdAt, @Query("search") String empty);

    /**
     * Takes no paging or filter parameters and returns the whole list in one response as a plain
     * List, not a Page.
     */
    @GET("api/tasks/my-created-tasks")
    Call<List<Task>> findTasksCreatedByMePage();

    /**
     * Reads documents from api/documents filtered by the conversationId query parameter. If
     * conversationId is null, Retrofit drops the parameter, so the request reaches the same
     * endpoint without a conversation filter.
     */
    @GET("api/documents")
    Call<List<File>> findFilesByConversationId(@Query("conversationId") String conversationId);


    /**
     * Fetch logs for a conversation
     */
    @GET("api/audit/conversations/{conversationId}")
    Call<Page<ConversationLog>> fetchConversationLogs(@Path("conversationId") String conversationId, @Query("page") int page, @Query("size") int size, @Query("disableGrouping") boolean disableGrouping);


    /**
     * Returns user email addresses as bare strings, with no ids or other user fields attached.
     */
    @GET("api/users/emails")
    Call<List<String>> findAllUserEmails();
}
