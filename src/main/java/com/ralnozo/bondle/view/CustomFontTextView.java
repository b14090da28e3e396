/*
 * A text view that swaps its typeface, during construction, for an asset font picked from the XML
 * android:fontFamily and android:textStyle attributes. Both constructors run applyCustomFont after
 * the superclass has applied its own styling. applyCustomFont maps fontFamily to one of three font
 * resources, and selectTypeface turns that family plus the style into an asset path loaded through
 * FontCache.
 */
package com.ralnozo.bondle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.FontCache;

public class CustomFontTextView extends AppCompatTextView {

    public static final String APP_SCHEMA = "http://schemas.android.com/apk/res-auto";
    /**
     * Namespace used to read the android: attributes from the layout's AttributeSet.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    /**
     * attrs must not be null, because applyCustomFont reads from it with no check.
     */
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Default text style
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        // Default text font family
        int fontResId = R.font.poppins;

        // fontFamily arrives as a raw "@<resource id>" reference
        String fontFamily = attrs.getAttributeValue(ANDROID_SCHEMA, "fontFamily");
        // The attribute value is matched as the string "@" followed by the numeric resource id. A
        // reference to notosans therefore selects notosans. An absent value, a poppins reference
        // or any other string keeps poppins.
        if (fontFamily != null && !fontFamily.equalsIgnoreCase("@" + R.font.poppins)) {
            if (fontFamily.equalsIgnoreCase("@" + R.font.nunitosans)) {
                fontResId = R.font.nunitosans;
            } else if (fontFamily.equalsIgnoreCase("@" + R.font.notosans)) {
                fontResId = R.font.notosans;
            }
        }

        Typeface customFont = selectTypeface(context, textStyle, fontResId);
        // This replaces whatever typeface the superclass set from the same attributes.
        setTypeface(customFont);
    }

    /**
     * The family comes from fontResId, and any id other than poppins or notosans falls through to
     * NunitoSans. Within each family, a textStyle outside BOLD, ITALIC and BOLD_ITALIC maps to the
     * Regular file.
     */
    private Typeface selectTypeface(Context context, int textStyle, int fontResId) {
        if (fontResId == R.font.poppins) {
            switch (textStyle) {
                case Typeface.BOLD:
                    return FontCache.getTypeface("fonts/Poppins-Bold.ttf", context);
                case Typeface.ITALIC:
                    return FontCache.getTypeface("fonts/Poppins-Italic.ttf", context);
                case Typeface.BOLD_ITALIC:
                    return FontCache.getTypeface("fonts/Poppins-BoldItalic.ttf", context);
                case Typeface.NORMAL:
                default:
                    return FontCache.getTypeface("fonts/Poppins-Regular.ttf", context);
            }
        } else if (fontResId == R.font.notosans) {
            switch (textStyle) {
                case Typeface.BOLD:
                    return FontCache.getTypeface("fonts/NotoSans-Bold.ttf", context);
                case Typeface.ITALIC:
                    return FontCache.getTypeface("fonts/NotoSans-Italic.ttf", context);
                case Typeface.BOLD_ITALIC:
                    return FontCache.getTypeface("fonts/NotoSans-BoldItalic.ttf", context);
                case Typeface.NORMAL:
                default:
                    return FontCache.getTypeface("fonts/NotoSans-Regular.ttf", context);
            }
        } else {
            switch (textStyle) {
                case Typeface.BOLD:
                    return FontCache.getTypeface("fonts/NunitoSans-Bold.ttf", context);
                case Typeface.ITALIC:
                    return FontCache.getTypeface("fonts/NunitoSans-Italic.ttf", context);
                case Typeface.BOLD_ITALIC:
                    return FontCache.getTypeface("fonts/NunitoSans-BoldItalic.ttf", context);
                case Typeface.NORMAL:
                default:
                    return FontCache.getTypeface("fonts/NunitoSans-Regular.ttf", context);
            }
        }
    }

}
