/*
 * Carries the parameters for copying a folder into a conversation. There is only this
 * three-argument constructor, so every instance starts from given values. The constructor's
 * targetConversationId parameter is stored in conversationId, the name the getter and setter use.
 */
package com.ralnozo.bondle.model;

public class CopyFolderToConversationRequest {

    private String conversationId;

    private String folderId;

    private String targetFolderId;

    public CopyFolderToConversationRequest(String targetConversationId, String folderId, String targetFolderId) {
        this.conversationId = targetConversationId;
        this.folderId = folderId;
        this.targetFolderId = targetFolderId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getTargetFolderId() {
        return targetFolderId;
    }

    public void setTargetFolderId(String targetFolderId) {
        this.targetFolderId = targetFolderId;
    }
}
