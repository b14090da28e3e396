/*
 * Request body for posting a message to a conversation. The constructor sets the required
 * conversation id and text, and the topic and quoted cursor are optional extras set afterwards.
 */
package com.ralnozo.bondle.model;

public class AddConversationMessageRequest {
    private String conversationId;
    private String message;
    private String topicId;
    private String quoteCursorId;

    public AddConversationMessageRequest(String conversationId, String message) {
        this.conversationId = conversationId;
        this.message = message;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setQuoteCursodId(String quoteCursorId) {
        this.quoteCursorId = quoteCursorId;
    }
}
