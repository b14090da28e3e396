/*
 * Request body naming the folder to delete and the conversation it belongs to, both set through
 * setters.
 */
package com.ralnozo.bondle.model;

public class DeleteFolderRequest {
    private String folderId;
    private String conversationId;

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
