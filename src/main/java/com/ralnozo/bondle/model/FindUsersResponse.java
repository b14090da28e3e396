/*
 * Holds two sets of user email strings, split by the two fields into those found and those not
 * found.
 */
package com.ralnozo.bondle.model;

import java.util.Collections;
import java.util.Set;

public class FindUsersResponse {

    /**
     * Both fields start as the shared immutable set from Collections.emptySet. A getter therefore
     * returns null only after a setter stores null, and adding to a default set throws
     * UnsupportedOperationException.
     */
    private Set<String> userEmailsInBondle = Collections.emptySet();

    private Set<String> userEmailsNotInBondle = Collections.emptySet();

    public Set<String> getUserEmailsInBondle() {
        return userEmailsInBondle;
    }

    public void setUserEmailsInBondle(Set<String> userEmailsInBondle) {
        this.userEmailsInBondle = userEmailsInBondle;
    }

    public Set<String> getUserEmailsNotInBondle() {
        return userEmailsNotInBondle;
    }

    public void setUserEmailsNotInBondle(Set<String> userEmailsNotInBondle) {
        this.userEmailsNotInBondle = userEmailsNotInBondle;
    }
}
