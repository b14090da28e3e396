/*
 * Carries a new folder name together with the conversation id and folder id it applies to. All
 * three fields are set through setters and have no getters.
 */
package com.ralnozo.bondle.model;

public class RenameFolderRequest {
    private String folderName;
    private String conversationId;
    private String folderId;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
