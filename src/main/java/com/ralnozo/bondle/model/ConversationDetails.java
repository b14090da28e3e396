/*
 * Read-only conversation summary giving its id, topic and purpose; it has getters only, with no
 * setters or constructor.
 */
package com.ralnozo.bondle.model;

public class ConversationDetails {
    private String id;
    private String topic;
    private String purpose;

    public String getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public String getPurpose() {
        return purpose;
    }
}
