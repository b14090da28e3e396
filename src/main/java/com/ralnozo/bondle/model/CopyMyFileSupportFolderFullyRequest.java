/*
 * Request body for copying one file into a conversation. The comment is optional: the
 * four-argument constructor sets it at once, and setComment sets or replaces it later. The
 * three-argument constructor leaves it null.
 */
package com.ralnozo.bondle.model;

/**
 * A null folderId copies into the conversation's root folder.
 */
public class CopyMyFileSupportFolderFullyRequest {
    private String conversationId;
    private String fileId;
    private String folderId;
    private String comment;

    public CopyMyFileSupportFolderFullyRequest(String conversationId, String fileId, String folderId) {
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.folderId = folderId;
    }

    public CopyMyFileSupportFolderFullyRequest(String conversationId, String fileId, String folderId, String comment) {
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.folderId = folderId;
        this.comment = comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
