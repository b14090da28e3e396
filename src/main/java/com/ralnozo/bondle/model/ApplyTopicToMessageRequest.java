/*
 * Request body naming one message by id and the topic id to apply to it.
 */
package com.ralnozo.bondle.model;

public class ApplyTopicToMessageRequest {
    private String messageId;
    private String topicId;

    public ApplyTopicToMessageRequest(String messageId, String topicId) {
        this.messageId = messageId;
        this.topicId = topicId;
    }
}
