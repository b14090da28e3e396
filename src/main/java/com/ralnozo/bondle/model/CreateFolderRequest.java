/*
 * Request body for a new folder, with its name and parent folder id, and no conversation id.
 */
package com.ralnozo.bondle.model;

public class CreateFolderRequest {
    private String folderName;
    private String parentFolderId;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }
}
