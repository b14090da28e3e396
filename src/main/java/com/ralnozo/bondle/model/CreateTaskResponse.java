package com.ralnozo.bondle.model;

/**
 * The created task; only its id is read.
 */
public class CreateTaskResponse {
    private String id;

    public String getId() {
        return id;
    }
}
