/*
 * Holds a first and last name fixed at construction, with no setters or getters.
 */
package com.ralnozo.bondle.model;

public class UpdateProfileNameRequest {
    private String firstName;
    private String lastName;

    public UpdateProfileNameRequest(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
