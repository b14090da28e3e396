/*
 * Request body with the e-mail addresses to add, kept as a set so that duplicates are not sent,
 * plus an optional invitation message.
 */
package com.ralnozo.bondle.model;

import java.util.Set;

public class AddParticipantsRequest {
    private Set<String> emailAddresses;
    private String invitationMessage;

    public void setEmailAddresses(Set<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public void setInvitationMessage(String invitationMessage) {
        this.invitationMessage = invitationMessage;
    }
}
