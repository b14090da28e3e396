/*
 * Carries an edit of one conversation message: the message id, the new text and an optional quote
 * cursor id.
 */
package com.ralnozo.bondle.model;

public class EditConversationMessageRequest {
    private String quoteCursorId;
    private String message;
    private String conversationMessageId;

    /**
     * Sets only the id and the text; quoteCursorId stays null until setQuoteCursorId is called,
     * and the class has no no-argument constructor.
     */
    public EditConversationMessageRequest(String conversationMessageId, String message) {
        this.message = message;
        this.conversationMessageId = conversationMessageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConversationMessageId() {
        return conversationMessageId;
    }

    public void setConversationMessageId(String conversationMessageId) {
        this.conversationMessageId = conversationMessageId;
    }

    public String getQuoteCursorId() {
        return quoteCursorId;
    }

    public void setQuoteCursorId(String quoteCursorId) {
        this.quoteCursorId = quoteCursorId;
    }
}
