/*
 * Pairs a note id with new comment text, both fixed at construction and without getters.
 */
package com.ralnozo.bondle.model;

public class UpdateConversationNoteRequest {
    private String noteId;
    private String comment;

    public UpdateConversationNoteRequest(String noteId, String comment) {
        this.noteId = noteId;
        this.comment = comment;
    }
}
