/*
 * Holds one access URL string; the underscore in access_url is carried into the accessor names.
 */
package com.ralnozo.bondle.model;

public class SubscriptionPortalSession {

    private String access_url;

    public String getAccess_url() {
        return access_url;
    }

    public void setAccess_url(String access_url) {
        this.access_url = access_url;
    }
}
