/*
 * Request body for creating a conversation, filled through setters. It holds the topic and purpose
 * text, the e-mail addresses to include and a custom b2e prefix; any field never set stays null.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class CreateConversationRequest {
    private String topic;
    private String purpose;
    private List<String> emailAddresses;
    private String customB2eEmailPrefix;

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public void setCustomB2eEmailPrefix(String customB2eEmailPrefix) {
        this.customB2eEmailPrefix = customB2eEmailPrefix;
    }
}
