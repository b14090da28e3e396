/*
 * Error body read from the server; only its message text is exposed.
 */
package com.ralnozo.bondle.model;

public class ErrorResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
