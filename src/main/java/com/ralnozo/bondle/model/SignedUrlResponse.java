/*
 * Wraps a single response string; the field is package-private, so same-package code can set it
 * without the setter.
 */
package com.ralnozo.bondle.model;

public class SignedUrlResponse {

    String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
