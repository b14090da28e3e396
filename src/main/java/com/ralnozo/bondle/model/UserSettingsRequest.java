/*
 * Carries one boolean setting, false by default; the field is package-private, so same-package
 * code may set it directly.
 */
package com.ralnozo.bondle.model;

public class UserSettingsRequest {

    boolean enableB2e;

    public boolean isEnableB2e() {
        return enableB2e;
    }

    public void setEnableB2e(boolean enableB2e) {
        this.enableB2e = enableB2e;
    }
}
