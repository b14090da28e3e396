package com.ralnozo.bondle.model;

/**
 * A null folderId searches the root of My Drive.
 */
public class FindFileRequest {
    private String fileName;
    private String folderId;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
