/*
 * One participant: user id, email, first and last name, avatar, and owner, left and accepted
 * flags. accepted is a boxed Boolean, so it can be true, false or null when unset, while owner and
 * left are primitives that read false when unset.
 */
package com.ralnozo.bondle.model;

public class Participant {
    private String userId;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String avatar;
    private boolean owner;
    private boolean left;
    private Boolean accepted;

    public String getUserId() {
        return userId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isLeft() {
        return left;
    }

    public Boolean getAccepted() {
        return accepted;
    }
}
