/*
 * Read-only message reference holding the message's id and the Topic attached to it.
 */
package com.ralnozo.bondle.model;

public class ConversationMessage {
    private String id;
    private Topic topic;

    public String getId() {
        return id;
    }

    public Topic getTopic() {
        return topic;
    }
}
