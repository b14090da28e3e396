/*
 * Carries a name and a purpose, each set through its own setter and without getters.
 */
package com.ralnozo.bondle.model;

public class UpdateNameAndPurposeRequest {
    private String name;
    private String purpose;

    public void setName(String name) {
        this.name = name;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
