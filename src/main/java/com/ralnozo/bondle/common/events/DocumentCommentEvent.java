package com.ralnozo.bondle.common.events;

import com.ralnozo.bondle.model.File;

/**
 * Asks the documents tab to open the notes of a file. The push service sets only the file id;
 * file stays null, and the receiver then looks the id up.
 */
public class DocumentCommentEvent {
    private String fileId;
    private File file;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public File getFile() {
        return file;
    }
}
