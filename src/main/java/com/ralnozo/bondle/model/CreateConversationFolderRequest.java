/*
 * Request body for a new folder inside a conversation, filled through setters; parentFolderId
 * stays null unless set.
 */
package com.ralnozo.bondle.model;

public class CreateConversationFolderRequest {
    private String conversationId;
    private String folderName;
    private String parentFolderId;

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }
}
