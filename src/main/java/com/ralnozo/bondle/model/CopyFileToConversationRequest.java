/*
 * Request body naming the target conversation and the name of the file to copy into it.
 */
package com.ralnozo.bondle.model;

public class CopyFileToConversationRequest {
    private String conversationId;
    private String fileName;

    public CopyFileToConversationRequest(String conversationId, String fileName) {
        this.conversationId = conversationId;
        this.fileName = fileName;
    }
}
