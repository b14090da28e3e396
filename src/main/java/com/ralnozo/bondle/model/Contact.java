/*
 * Mutable holder filled through setters with a display name, an e-mail address and an avatar
 * bitmap. It defines no getters, and any field never set stays null.
 */
package com.ralnozo.bondle.model;

import android.graphics.Bitmap;

/**
 * A contact read from the device address book.
 */
public class Contact {
    private String name;
    private String email;
    private Bitmap avatar;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }
}
