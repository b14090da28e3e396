package com.ralnozo.bondle.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app language ("en" or "es") chosen in the settings; the choice is kept through
 * SharePrefUtil.
 */
public class LocaleHelper {

    /**
     * Returns a context in the saved language, or null when none was chosen, in which case callers
     * keep their own context and the device language stays.
     */
    public static Context setLocaleFromPref(Context context) {
        String language = SharePrefUtil.getLanguageLocale(context);
        return TextUtils.isEmpty(language) ? null : apply(context, language);
    }

    /**
     * Saves the choice, so every screen started afterwards applies it, and applies it here.
     */
    public static Context setLocale(Context context, String language) {
        SharePrefUtil.saveLanguageLocale(context, language);
        return apply(context, language);
    }

    private static Context apply(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Updating the given context's resources covers callers that ignore the returned context,
        // such as the application.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
