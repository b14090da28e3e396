/*
 * Loads typefaces from the app's assets by path and keeps each one in a static map, so a font is
 * read only once. A failed load returns null and is not stored, so the next call tries the load
 * again.
 */
package com.ralnozo.bondle.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();


    public static Typeface getTypeface(String name, Context context) {
        Typeface typeface = fontCache.get(name);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }

            fontCache.put(name, typeface);
        }

        return typeface;
    }

}
