/*
 * Bundles a User with two boolean flags and a hash string. The fields are package-private, so
 * classes in the same package can read and write them directly without the accessors.
 */
package com.ralnozo.bondle.model;

public class Me  {
    boolean enableB2;
    User user;
    String intercomUserHash;
    /**
     * Defaults to true, unlike enableB2, which starts false.
     */
    boolean enableTracking = true;

    public boolean isEnableB2() {
        return enableB2;
    }

    public void setEnableB2(boolean enableB2) {
        this.enableB2 = enableB2;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getIntercomUserHash() {
        return intercomUserHash;
    }

    public void setIntercomUserHash(String intercomUserHash) {
        this.intercomUserHash = intercomUserHash;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }
}
