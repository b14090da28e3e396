/*
 * Response wrapper whose only content is the created conversation's details.
 */
package com.ralnozo.bondle.model;

public class CreateConversationResponse {
    private ConversationDetails conversation;

    public ConversationDetails getConversation() {
        return conversation;
    }
}
