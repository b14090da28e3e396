package com.ralnozo.bondle.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.material.navigation.NavigationView;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.setting.SettingsActivity;
import com.ralnozo.bondle.utils.SharePrefUtil;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the account tests: the list's drawer, the PIN keypad, results handed back, and the device left as found. */
public abstract class AccountRun extends AppRun {
    protected Application app;
    private String language;
    private final Locale locale = Locale.getDefault();

    @Before
    public void remember() {
        app = RuntimeEnvironment.getApplication();
        language = SharePrefUtil.getLanguageLocale(app);
    }

    /** The app keeps its settings store for the whole process, so the next test must not find a PIN lock or another language. */
    @After
    public void leaveAsFound() {
        SharePrefUtil.setAppLockStatus(app, false);
        SharePrefUtil.saveLanguageLocale(app, language);
        Locale.setDefault(locale);
    }

    /** Taps an item of the conversation list's drawer. */
    protected static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types digits on the PIN screen's keypad. */
    protected static void typePin(Activity pin, String digits) {
        for (char d : digits.toCharArray())
            find(pin.getWindow().getDecorView(), Button.class, b -> b.getText().toString().equals(String.valueOf(d))).performClick();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Waits for the app to start the given screen and returns its intent, without creating it. */
    protected static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (found[0] = pending(screen)) != null);
        return found[0];
    }

    /** The intent of the given screen among those started since the last look, or null. */
    protected static Intent pending(Class<?> screen) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** The alert dialog shown last that is still showing. */
    protected static AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    /** Settings from the drawer, app lock switched on and a new PIN typed twice. */
    protected static SettingsActivity setPin(Activity main, String pin) {
        drawer(main, R.id.settings);
        SettingsActivity settings = next(SettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.user_enable_app_lock)).performClick();
        BondlePinActivity create = next(BondlePinActivity.class);
        typePin(create, pin);
        typePin(create, pin);
        returnTo(settings, create);
        return settings;
    }
}
