/*
 * Keeps app settings in two stores that share the preferences file name from
 * R.string.bondle_preferences. One is a lazily built EncryptedSharedPreferences instance for the
 * app-lock and PIN flags. The other is a plain SharedPreferences instance that holds the language
 * choice and also serves as a fallback. The lock getters and setters go through
 * getEncryptedBondleSharedPreferences, which returns the plain store if encryption setup throws.
 * Both instances are cached in static fields, each built under its own lock.
 * migrateToEncryptedSharedPreferences copies launch and PIN flags out of the plain store once and
 * records that with isMigrated.
 */
package com.ralnozo.bondle.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.ralnozo.bondle.R;

public class SharePrefUtil {

    /**
     * Plain-mode store, built once by getSharedPreferences and also handed out when the encrypted
     * store cannot be created.
     */
    private static SharedPreferences fallBackSharedPreferences;
    /**
     * Encrypted store; it stays null while creation keeps failing, so each later call tries to
     * create it again.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Monitor for building sharedPreferences; LOCK2 is used when building the plain store.
     */
    public static final String LOCK = "LOCK1";
    public static final String LOCK2 = "LOCK2";

    /**
     * Stamp kept under shared_pref_version; a stored value that differs, ignoring case, sends the
     * store through migrate when it is first built in a process.
     */
    private static final String CURRENT_VERSION = "v1";

    /**
     * Builds the encrypted store once under LOCK and returns the cached instance after that. The
     * master key alias comes from the AndroidX AES256-GCM key spec, keys are encrypted with
     * AES256-SIV and values with AES256-GCM. If any step throws, the error is logged and the plain
     * store is returned without being cached, so the next call retries.
     */
    public static SharedPreferences getEncryptedBondleSharedPreferences(Context context) {
        synchronized(LOCK) {
            if (sharedPreferences == null) {
                try {
                    String mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                    sharedPreferences = EncryptedSharedPreferences.create(context.getString(R.string.bondle_preferences), mainKeyAlias, context,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    // The empty default marks a store that has never been stamped, and migrate
                    // acts only on that value.
                    String sharedPrefVersion = sharedPreferences.getString("shared_pref_version", "");
                    if (!CURRENT_VERSION.equalsIgnoreCase(sharedPrefVersion)) {
                        migrate(sharedPrefVersion, sharedPreferences);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoggerHelper.getLogger().e("SharePrefUtil getEncryptedBondleSharedPreferences error " + e.getLocalizedMessage());
                    return getSharedPreferences(context);

                }
            }
            return sharedPreferences;
        }
    }

    /**
     * For an unstamped store, copies wasPinCreated into APP_LOCK_ENABLED, so a stored true turns
     * app lock on and an absent flag gives false, then writes the v1 stamp. Any other non-v1 value
     * is left unchanged and gets no stamp.
     */
    private static void migrate(String sharedPrefVersion, SharedPreferences sharedPreferences) {
        if ("".equals(sharedPrefVersion)) {
            boolean wasPinCreated = sharedPreferences.getBoolean("wasPinCreated", false);
            sharedPreferences.edit().putBoolean("APP_LOCK_ENABLED", wasPinCreated).apply();
            sharedPreferences.edit().putString("shared_pref_version", CURRENT_VERSION).apply();
        }
    }

    /**
     * The language goes to the plain store, so it can be read even when the encrypted store cannot
     * be opened.
     */
    public static void saveLanguageLocale(Context appContext, String language) {
        SharedPreferences.Editor editor = getSharedPreferences(appContext).edit();
        editor.putString("SELECTED_LANGUAGE", language);
        editor.apply();
    }

    public static String getLanguageLocale(Context appContext) {
        SharedPreferences prefs = getSharedPreferences(appContext);
        // Returns an empty string when no language has been saved.
        return prefs.getString("SELECTED_LANGUAGE", "");
    }

    public static boolean isAppLockEnabled(Context context) {
        SharedPreferences encryptedBondleSharedPreferences = getEncryptedBondleSharedPreferences(context);
        return encryptedBondleSharedPreferences.getBoolean("APP_LOCK_ENABLED", false);
    }

    /**
     * Writes the same value to APP_LOCK_ENABLED and wasPinCreated, so turning the lock off also
     * clears the PIN-created flag.
     */
    public static void setAppLockStatus(Context context, boolean pinStatus) {
        SharedPreferences encryptedBondleSharedPreferences = getEncryptedBondleSharedPreferences(context);
        encryptedBondleSharedPreferences.edit().putBoolean("APP_LOCK_ENABLED", pinStatus).apply();
        encryptedBondleSharedPreferences.edit().putBoolean("wasPinCreated", pinStatus).apply();
    }


    public static boolean wasPinCreated(Context context) {
        SharedPreferences encryptedBondleSharedPreferences = getEncryptedBondleSharedPreferences(context);
        return encryptedBondleSharedPreferences.getBoolean("wasPinCreated", false);
    }

    /**
     * Holds the class monitor as well as LOCK2; a non-null cached instance is returned at once.
     */
    private static synchronized SharedPreferences getSharedPreferences(Context context) {
        if (fallBackSharedPreferences != null) {
            return fallBackSharedPreferences;
        }
        synchronized(LOCK2) {
            fallBackSharedPreferences =
                    context.getSharedPreferences(context.getString(R.string.bondle_preferences), Context.MODE_PRIVATE);

        }
        return fallBackSharedPreferences;
    }

    /**
     * The isMigrated flag in the target store stops repeat copies. When a flag is absent from the
     * plain store, isAppAlreadyLaunchedOnce is copied as true and wasPinCreated as false.
     */
    public static void migrateToEncryptedSharedPreferences(Context context) {
        SharedPreferences oldSharedPreferences = getSharedPreferences(context);
        SharedPreferences newSharedPreferences = getEncryptedBondleSharedPreferences(context);
        if (!newSharedPreferences.getBoolean("isMigrated", false)) {
            SharedPreferences.Editor editor = newSharedPreferences.edit();
            editor.putBoolean("isAppAlreadyLaunchedOnce", oldSharedPreferences.getBoolean("isAppAlreadyLaunchedOnce", true));
            editor.putBoolean("wasPinCreated", oldSharedPreferences.getBoolean("wasPinCreated", false));
            editor.putBoolean("isMigrated", true);
            // Only the copied keys are removed from the plain store. SELECTED_LANGUAGE, which
            // saveLanguageLocale keeps in this same file, stays.
            oldSharedPreferences.edit().remove("isAppAlreadyLaunchedOnce").remove("wasPinCreated").apply();
            // Applied after the removal. If encryption setup failed, both variables name the same
            // plain store, and this later apply writes the copied values back after the removals.
            editor.apply();
        }
    }

}
