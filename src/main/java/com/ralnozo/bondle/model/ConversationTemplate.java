/*
 * Read-only template entry with an id, a name and two separate flags, published and archived. Each
 * flag stays false unless it is set.
 */
package com.ralnozo.bondle.model;

public class ConversationTemplate {
    private String id;
    private String name;
    private boolean published;
    private boolean archived;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isArchived() {
        return archived;
    }
}
