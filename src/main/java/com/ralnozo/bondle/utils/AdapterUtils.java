/*
 * Static helpers that fill list-row views: one loads an avatar image from a URL through Glide,
 * with a drawable fallback when the URL is empty; the other tints a background shape and a label
 * with a single colour derived from a topic.
 */
package com.ralnozo.bondle.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.Topic;

/**
 * An enum with no constants cannot be instantiated, so it serves only as a holder for static
 * methods.
 */
public enum AdapterUtils {
    ;

    /**
     * Returns without doing anything if the context or the view is null; Glide needs the context
     * to bind the load to its lifecycle.
     */
    public static void loadAvatar(@Nullable final Context context, final @Nullable ImageView avatarView, final @Nullable String avatarUrl) {
        if (context == null) {
            return;
        }
        if (avatarView == null) {
            return;
        }
        // A null or empty URL both fall through to the bundled contacts icon, so a recycled view
        // never keeps an old avatar.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context).load(avatarUrl).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.ic_icon_menu_contacts_orange);
        }
    }

    /**
     * Colours the first layer of the background and outlines the label in the same colour, hiding
     * the label when there is no topic.
     */
    @SuppressWarnings("ConstantConditions")
    public static void setTopic(@Nullable final Context context, final @Nullable View background, final @Nullable TextView textView, final @Nullable Topic topic) {
        // The colour is computed once, before any null checks, and shared by both views.
        final int color = ColorGenerator.get(context).getColor(topic);

        if (background != null) {
            Drawable drawable = background.getBackground();

            // Only a LayerDrawable whose first layer is a GradientDrawable gets tinted; any other
            // background shape is left as is.
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                if (layerDrawable.getNumberOfLayers() > 0) {
                    Drawable itemDrawable = layerDrawable.getDrawable(0); // Assuming color is on the first layer

                    if (itemDrawable instanceof GradientDrawable) {
                        GradientDrawable shapeDrawable = (GradientDrawable) itemDrawable;
                        shapeDrawable.setColor(color);
                    }
                }
            }
        }

        if (textView != null) {
            if (topic != null) {
                final GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
                textView.setTextColor(ColorStateList.valueOf(color));
                textView.setText(topic.getName());
                textView.setVisibility(View.VISIBLE);
                // Redraws the label's border as a 2-pixel stroke in the topic colour, matching the
                // text colour set above.
                gradientDrawable.setStroke(2, color);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
