/*
 * Exposes an old and a new name through getters only; no constructor or setter in the class
 * assigns them.
 */
package com.ralnozo.bondle.model;

public class RenameFileResponse {

    private String oldName;

    private String newName;

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }
}
