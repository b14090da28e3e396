/*
 * Read-only bundle of what a conversation screen reads from one object: the ConversationHistory
 * page, the participant and topic lists, two b2e e-mail strings, the features string and a pro
 * flag. The lists and strings are null when absent, and pro defaults to false.
 */
package com.ralnozo.bondle.model;

import java.util.List;

/**
 * features is a comma-separated list, as in UIConversation.
 */
public class ConversationView {
    private ConversationHistory history;
    private List<Participant> participants;
    private List<Topic> topics;
    private String b2eEmail;
    private String customB2eEmail;
    private String features;
    private boolean pro;

    public ConversationHistory getHistory() {
        return history;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public String getB2eEmail() {
        return b2eEmail;
    }

    public String getCustomB2eEmail() {
        return customB2eEmail;
    }

    public String getFeatures() {
        return features;
    }

    public boolean isPro() {
        return pro;
    }
}
