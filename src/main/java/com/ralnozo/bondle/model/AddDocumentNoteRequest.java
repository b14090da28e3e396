/*
 * Request body pairing a file id with the note text to add to that file.
 */
package com.ralnozo.bondle.model;

public class AddDocumentNoteRequest {
    private String fileId;
    private String comment;

    public AddDocumentNoteRequest(String fileId, String comment) {
        this.fileId = fileId;
        this.comment = comment;
    }
}
