package com.ralnozo.bondle.model;

/**
 * createdBy is the author's e-mail address.
 */
public class ConversationNote {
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
}
