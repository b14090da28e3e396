/*
 * A message quoted inside another: its id, text, deleted flag, creator and quoteCursorId. All
 * fields are read only, and deleted reads false when unset.
 */
package com.ralnozo.bondle.model;

public class QuotedMessage {
    private String id;
    private String message;
    private boolean deleted;
    private User creator;
    private String quoteCursorId;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public User getCreator() {
        return creator;
    }

    public String getQuoteCursorId() {
        return quoteCursorId;
    }
}
