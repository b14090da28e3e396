/*
 * Carries a note id, new comment text and a revision number, all fixed at construction with no
 * getters.
 */
package com.ralnozo.bondle.model;

public class UpdateDocumentNoteRequest {
    private String noteId;
    private String comment;
    private long revision;

    public UpdateDocumentNoteRequest(String noteId, String comment, long revision) {
        this.noteId = noteId;
        this.comment = comment;
        this.revision = revision;
    }
}
