/*
 * Pairs an email with a ConversationDetails object. The no-argument constructor leaves both fields
 * null for filling through setters, while the two-argument form sets both at once.
 */
package com.ralnozo.bondle.model;

public class RemoveParticipantResponse {

    private String email;

    private ConversationDetails conversationDetails;

    public RemoveParticipantResponse() {}

    public RemoveParticipantResponse(String email, ConversationDetails conversationDetails) {
        this.email = email;
        this.conversationDetails = conversationDetails;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ConversationDetails getConversationDetails() {
        return conversationDetails;
    }

    public void setConversationDetails(ConversationDetails conversationDetails) {
        this.conversationDetails = conversationDetails;
    }
}
