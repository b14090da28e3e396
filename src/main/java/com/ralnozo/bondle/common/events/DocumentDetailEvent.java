package com.ralnozo.bondle.common.events;

import com.ralnozo.bondle.model.File;

/**
 * Asks the documents tab to open the detail screen of a file.
 */
public class DocumentDetailEvent {
    private final File file;

    public DocumentDetailEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
