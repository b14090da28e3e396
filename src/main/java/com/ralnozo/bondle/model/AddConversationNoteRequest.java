/*
 * Carries a note for a conversation: the conversation id and the comment text. It can be filled
 * field by field through the empty constructor and setters, or all at once through the
 * two-argument constructor.
 */
package com.ralnozo.bondle.model;

public class AddConversationNoteRequest {
    private String conversationId;
    private String comment;

    public AddConversationNoteRequest() {
    }

    public AddConversationNoteRequest(String conversationId, String comment) {
        this.conversationId = conversationId;
        this.comment = comment;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
