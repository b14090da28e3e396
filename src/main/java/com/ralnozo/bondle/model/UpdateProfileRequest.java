package com.ralnozo.bondle.model;

/**
 * Body of PATCH api/users/my/profile, sent by EditUserProfileActivity. country is an ISO code.
 */
public class UpdateProfileRequest {
    private String firstName;
    private String lastName;
    private String phone;
    private String country;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
