/*
 * Carries the parameters for copying one file into a conversation: target conversation id, file
 * id, target folder id and an optional comment. The no-argument constructor leaves every field
 * null for filling through setters. The three-argument form leaves comment null, and the
 * four-argument form sets all four fields. No value is checked, so null or empty ids pass through
 * unchanged.
 */
package com.ralnozo.bondle.model;

public class CopyFileIntoConversationRequest {

    private String targetConversationId;

    private String fileId;

    private String targetFolderId;

    private String comment;

    public CopyFileIntoConversationRequest() {}

    /**
     * Same as the four-argument form, with comment left null.
     */
    public CopyFileIntoConversationRequest(String targetConversationId, String fileId, String targetFolderId) {
        this.targetConversationId = targetConversationId;
        this.fileId = fileId;
        this.targetFolderId = targetFolderId;
    }

    public CopyFileIntoConversationRequest(String targetConversationId, String fileId, String targetFolderId, String comment) {
        this.targetConversationId = targetConversationId;
        this.fileId = fileId;
        this.targetFolderId = targetFolderId;
        this.comment = comment;
    }

    public String getTargetConversationId() {
        return targetConversationId;
    }

    public void setTargetConversationId(String targetConversationId) {
        this.targetConversationId = targetConversationId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTargetFolderId() {
        return targetFolderId;
    }

    public void setTargetFolderId(String targetFolderId) {
        this.targetFolderId = targetFolderId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
