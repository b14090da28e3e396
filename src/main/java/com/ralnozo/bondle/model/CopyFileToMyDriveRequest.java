/*
 * Request body that identifies a conversation file by conversation and file id, plus the folder id
 * it should be copied to.
 */
package com.ralnozo.bondle.model;

public class CopyFileToMyDriveRequest {
    private String conversationId;
    private String fileId;
    private String folderId;

    public CopyFileToMyDriveRequest(String conversationId, String fileId, String folderId) {
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.folderId = folderId;
    }
}
