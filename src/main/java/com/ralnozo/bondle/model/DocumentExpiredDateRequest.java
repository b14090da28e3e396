/*
 * Carries an expiration date and a zone id, both as raw strings. Nothing here parses or validates
 * them, so their format is whatever callers agree on.
 */
package com.ralnozo.bondle.model;

public class DocumentExpiredDateRequest {
    private String expirationDate;
    private String zoneId;

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
