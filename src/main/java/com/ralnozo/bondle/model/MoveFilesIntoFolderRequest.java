/*
 * Names the files to move, the target folder, the conversation they belong to and an archive flag.
 * Each field is set through a setter and has no getter, and archive stays false unless set.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class MoveFilesIntoFolderRequest {
    private List<String> fileIds;
    private String folderId;
    private String conversationId;
    private boolean archive;

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }
}
