/*
 * Checks that choosing a language with LocaleHelper stores the code in the app's preferences,
 * changes the JVM default locale and returns a context set to that language. It also checks that
 * setLocaleFromPref applies the stored code again after the default locale changes. The default
 * locale is JVM-wide, so it is captured when the test instance is built and put back after each
 * test.
 */
package com.ralnozo.bondle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralnozo.bondle.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocaleHelperTest {

    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void theChosenLanguageIsSavedAndAppliedToLaterScreens() {
        Context app = RuntimeEnvironment.getApplication();
        // nothing chosen yet: callers keep their own context
        assertNull(LocaleHelper.setLocaleFromPref(app));

        assertEquals("es", language(LocaleHelper.setLocale(app, "es")));
        assertEquals("es", SharePrefUtil.getLanguageLocale(app));
        // kept in the app's preferences file, under its name
        assertEquals("es", app.getSharedPreferences(app.getString(R.string.bondle_preferences), Context.MODE_PRIVATE).getString("SELECTED_LANGUAGE", ""));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("Spanish", Utils.getLanguageString(app));

        // a screen created later reads the saved choice
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("es", language(LocaleHelper.setLocaleFromPref(app)));

        LocaleHelper.setLocale(app, "en");
        // A second setLocale replaces the stored code, so the later screen now reads "en".
        assertEquals("en", language(LocaleHelper.setLocaleFromPref(app)));
        assertEquals("English", Utils.getLanguageString(app));
    }
}
