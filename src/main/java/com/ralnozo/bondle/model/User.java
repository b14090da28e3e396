/*
 * Holds a user's UUID id and organization id, email, display name, first and last names, avatar,
 * b2eDomain, myDocumentId, phone, country and subscription plan. Only firstName and lastName have
 * setters, so an existing instance can be renamed in place while the rest stay read only.
 */
package com.ralnozo.bondle.model;

import java.util.List;
import java.util.UUID;

/**
 * The signed-in user, also the creator or modifier of files, notes and tasks. Equal when the ids
 * are equal.
 */
public class User {
    private UUID id;
    private UUID organizationId;
    private String email;
    private String displayName;
    private String firstName;
    private String lastName;
    private String avatar;
    private String b2eDomain;
    private String myDocumentId;
    private String phone;
    private String country;
    private SubscriptionPlan subscriptionPlan;

    public UUID getId() {
        return id;
    }

    public UUID getOrganizationId() {
        return organizationId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getB2eDomain() {
        return b2eDomain;
    }

    public String getMyDocumentId() {
        return myDocumentId;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountry() {
        return country;
    }

    public SubscriptionPlan getSubscriptionPlan() {
        return subscriptionPlan;
    }

    @Override
    public boolean equals(Object obj) {
        // Only a non-null id can match, and no other field is compared, so two instances with the
        // same UUID are equal even if their names or plans differ.
        return obj instanceof User && id != null && id.equals(((User) obj).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; otherwise the UUID's own hash is used, so users that are equal
        // under equals share a hash code.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * planName "pro" is the paid plan; features names what the plan allows, e.g. "create_task".
     */
    public static class SubscriptionPlan {
        private String planName;
        /**
         * Null when never set, so a caller checking for a feature name has to allow for that.
         */
        private List<String> features;

        public String getPlanName() {
            return planName;
        }

        public List<String> getFeatures() {
            return features;
        }
    }
}
