// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.managers.AppLock: the lock settings, the
// PIN (salted SHA-256 in the app's default SharedPreferences) and the background timeout.
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class AppLock {
    /** Values of the "type" extra of the lock activity. */
    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    /**
     * There is no CHANGE_PIN value (2) here, though LolliPin defines one; passed as the type, it
     * would fall to AppLockActivity's default branch and only check the PIN.
     */
    public static final int CONFIRM_PIN = 3;
    public static final int UNLOCK_PIN = 4;
    private static final String PASSCODE = "LOLLIPIN_PASSCODE";
    private static final String SALT = "LOLLIPIN_SALT";
    private static final String LAST_ACTIVE = "LOLLIPIN_LAST_ACTIVE_MILLIS";

    private final Context context;
    private final Class<?> lockActivity;
    private final Set<String> ignored = new HashSet<>();
    private long timeout = 10000;
    private boolean shouldShowForgot = true;
    /** Set while a lock screen opened by the timeout waits for the right PIN. */
    private boolean challengePending;

    AppLock(Context context, Class<?> lockActivity) {
        this.context = context;
        this.lockActivity = lockActivity;
    }

    /** Only the background timeout is kept: time spent in non-ignored activities never counts. */
    public void setOnlyBackgroundTimeout(boolean onlyBackgroundTimeout) {
    }

    public void setShouldShowForgot(boolean shouldShowForgot) {
        this.shouldShowForgot = shouldShowForgot;
    }

    boolean shouldShowForgot() {
        return shouldShowForgot;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void addIgnoredActivity(Class<?> activityClass) {
        ignored.add(activityClass.getName());
    }

    public void onActivityResumed(Activity activity) {
        if (ignored.contains(activity.getClass().getName())) {
            return;
        }
        long lastActive = prefs(context).getLong(LAST_ACTIVE, 0);
        if (challengePending || (isPasscodeSet(context) && System.currentTimeMillis() - lastActive > timeout)) {
            challengePending = true;
            activity.startActivity(new Intent(activity, lockActivity).putExtra(AppLockActivity.EXTRA_TYPE, UNLOCK_PIN));
        } else {
            setLastActiveMillis(context);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (!challengePending && !ignored.contains(activity.getClass().getName())) {
            setLastActiveMillis(context);
        }
    }

    void onUnlocked() {
        challengePending = false;
    }

    static void setLastActiveMillis(Context context) {
        prefs(context).edit().putLong(LAST_ACTIVE, System.currentTimeMillis()).apply();
    }

    static boolean isPasscodeSet(Context context) {
        return prefs(context).contains(PASSCODE);
    }

    /** Stores the PIN hashed with a new salt; null removes it. */
    static void setPasscode(Context context, String pin) {
        if (pin == null) {
            prefs(context).edit().remove(PASSCODE).remove(SALT).apply();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs(context).edit().putString(SALT, saltText).putString(PASSCODE, hash(saltText, pin)).apply();
    }

    static boolean checkPasscode(Context context, String pin) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(PASSCODE) && hash(prefs.getString(SALT, ""), pin).equals(prefs.getString(PASSCODE, null));
    }

    private static String hash(String salt, String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + pin).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
