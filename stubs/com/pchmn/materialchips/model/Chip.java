// Stand-in for MaterialChipsInput's com.pchmn.materialchips.model.Chip: a label, an info line and an optional avatar.
package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Keeps no id, unlike the library's Chip, whose constructors can take one and whose ChipInterface
 * also has getId.
 */
public class Chip implements ChipInterface {
    private final Uri avatarUri;
    private final Drawable avatarDrawable;
    private final String label;
    private final String info;

    public Chip(Uri avatarUri, String label, String info) {
        this(avatarUri, null, label, info);
    }

    public Chip(Drawable avatarDrawable, String label, String info) {
        this(null, avatarDrawable, label, info);
    }

    public Chip(String label, String info) {
        this(null, null, label, info);
    }

    private Chip(Uri avatarUri, Drawable avatarDrawable, String label, String info) {
        this.avatarUri = avatarUri;
        this.avatarDrawable = avatarDrawable;
        this.label = label;
        this.info = info;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getInfo() {
        return info;
    }
}
