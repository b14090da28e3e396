package com.ralnozo.bondle.model;

/**
 * createdBy is the author's e-mail address.
 */
public class ConversationNote implements Comparable<ConversationNote> {
    private String id;
    private String comment;
    private String createdBy;
    private long lastModifiedDate;

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    /** ConversationNoteActivity sorts the notes in reverse of this order: newest first. */
    @Override
    public int compareTo(ConversationNote other) {
        return Long.compare(lastModifiedDate, other.lastModifiedDate);
    }
}
