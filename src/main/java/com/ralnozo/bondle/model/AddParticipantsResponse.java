package com.ralnozo.bondle.model;

import java.util.Collections;
import java.util.Set;

public class AddParticipantsResponse {
    private ConversationDetails conversation;
    /**
     * Both sets start as immutable empty sets, so the getters return an empty set rather than null
     * until a set is assigned. Calling add on the default throws UnsupportedOperationException.
     */
    private Set<Participant> duplicateParticipants = Collections.emptySet();
    private Set<String> notFoundUsers = Collections.emptySet();

    /**
     * @return the conversation
     */
    public ConversationDetails getConversation() {
        return conversation;
    }

    /**
     * @param conversation the conversation to set
     */
    public void setConversation(ConversationDetails conversation) {
        this.conversation = conversation;
    }

    /**
     * @return the duplicateParticipants
     */
    public Set<Participant> getDuplicateParticipants() {
        return duplicateParticipants;
    }

    /**
     * @param duplicateParticipants the duplicateParticipants to set
     */
    public void setDuplicateParticipants(Set<Participant> duplicateParticipants) {
        // Replaces the default, so passing null here makes the getter return null.
        this.duplicateParticipants = duplicateParticipants;
    }

    /**
     * @return the notFoundUsers
     */
    public Set<String> getNotFoundUsers() {
        return notFoundUsers;
    }

    /**
     * @param notFoundUsers the notFoundUsers to set
     */
    public void setNotFoundUsers(Set<String> notFoundUsers) {
        this.notFoundUsers = notFoundUsers;
    }

}
