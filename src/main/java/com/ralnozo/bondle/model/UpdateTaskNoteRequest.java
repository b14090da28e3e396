/*
 * Carries a note id, new comment text and a version number, all fixed by the constructor.
 */
package com.ralnozo.bondle.model;

public class UpdateTaskNoteRequest {
    private String noteId;
    private String comment;
    private long version;

    public UpdateTaskNoteRequest(String noteId, String comment, long version) {
        this.noteId = noteId;
        this.comment = comment;
        this.version = version;
    }
}
