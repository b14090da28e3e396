/*
 * Keeps the signed-in session's tokens, expiry and user profile fields in a SharedPreferences file
 * that is encrypted with a Keystore-backed master key. The encrypted store is built on first use
 * and cached in a static field; if building it throws, each call falls back to a plain private
 * preferences file. Save methods write fixed keys, and getCredentials reads them back into an
 * Auth0 Credentials object whose expiry comes from the ID token. A one-time migration copies the
 * same keys out of the plain file and then clears it.
 */
package com.ralnozo.bondle.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.Delegation;
import com.auth0.android.result.UserProfile;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.User;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.Date;

public class BondleCredentialsManager {
    /**
     * Monitor for the lazy creation block; the accessor is also a synchronized static method, so
     * it holds the class lock as well.
     */
    public static final String LOCK = "LOCK";

    /**
     * Cached encrypted store shared by every method; it stays null until creation succeeds.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * A null or empty token is logged as an error but is still written; apply() commits
     * asynchronously.
     */
    public static void saveIdToken(Context context, String idToken) {
        if (idToken == null || idToken.isEmpty()) {
            LoggerHelper.getLogger().e("saving null id token");
        }
        getEncryptedSharedPreferences(context).edit()
                .putString("AUTH0_ID_TOKEN", idToken)
                .apply();
    }

    /**
     * On the first successful call, gets or creates the AES256-GCM master key alias and builds the
     * encrypted file, whose name comes from a string resource. Keys are encrypted with AES256-SIV
     * and values with AES256-GCM. Any exception is logged and the plain file is returned instead.
     * Because the cached field then stays null, the next call tries creation again.
     */
    private synchronized static SharedPreferences getEncryptedSharedPreferences(Context context) {
        SharedPreferences encryptedSharedPreferences = null;
        try {
            synchronized (LOCK) {
                if (sharedPreferences == null) {
                    String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                    sharedPreferences = EncryptedSharedPreferences.create(
                            context.getString(R.string.auth0_encrypted_preferences),
                            masterKeyAlias,
                            context,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );
                }
                encryptedSharedPreferences = BondleCredentialsManager.sharedPreferences;
            }
        } catch (Exception e) {
            LoggerHelper.getLogger().e("BondleCredentialsManager " + e.getMessage());
            encryptedSharedPreferences = getSharedPreferences(context);
        }
        return encryptedSharedPreferences;
    }

    /**
     * The plain file has its own resource name; it is both the fallback store and the source for
     * migration.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
    }

    /**
     * Nothing is written when the ID token is null. A null expiresIn or expiresAt is stored as 0,
     * which getCredentials treats as absent: for example, a null expiresAt gives EXPIRES_AT 0.
     */
    public static void saveCredentials(@NonNull Context context, @NonNull Credentials credentials) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        if (credentials.getIdToken() != null) {
            Long expiresIn = credentials.getExpiresIn();
            Date expiresAt = credentials.getExpiresAt();
            prefs.edit()
                    .putString("AUTH0_ID_TOKEN", credentials.getIdToken())
                    .putString("AUTH0_REFRESH_TOKEN", credentials.getRefreshToken())
                    .putString("AUTH0_ACCESS_TOKEN", credentials.getAccessToken())
                    .putString("AUTH0_CREDENTIAL_TYPE", credentials.getType())
                    .putLong("EXPIRES_IN", expiresIn != null ? expiresIn : 0)
                    .putLong("EXPIRES_AT", expiresAt != null ? expiresAt.getTime() : 0)
                    .apply();
        }
    }

    /**
     * The guard checks the current token, but the ID token and expiry come from the renewed
     * credentials. The refresh token, access token and type are kept from the current ones.
     */
    public static void saveCredentials(@NonNull Context context, @NonNull Credentials currentCredentials, @NonNull Credentials renewedCredentials) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        if (currentCredentials.getIdToken() != null) {
            Long expiresIn = renewedCredentials.getExpiresIn();
            Date expiresAt = renewedCredentials.getExpiresAt();
            prefs.edit()
                    .putString("AUTH0_ID_TOKEN", renewedCredentials.getIdToken())
                    .putString("AUTH0_REFRESH_TOKEN", currentCredentials.getRefreshToken())
                    .putString("AUTH0_ACCESS_TOKEN", currentCredentials.getAccessToken())
                    .putString("AUTH0_CREDENTIAL_TYPE", currentCredentials.getType())
                    .putLong("EXPIRES_IN", expiresIn != null ? expiresIn : 0)
                    .putLong("EXPIRES_AT", expiresAt != null ? expiresAt.getTime() : 0)
                    .apply();
        }
    }

    public static void saveEmail(@NonNull Context context, @NonNull UserProfile user) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        prefs.edit()
                .putString("AUTH0_EMAIL", user.getEmail())
                .putBoolean("AUTH0_IS_EMAIL_VERIFIED", user.isEmailVerified())
                .apply();
    }

    /**
     * Shares the AUTH0_EMAIL key with saveEmail, so whichever call runs last decides the stored
     * email.
     */
    public static void updateUser(Context context, String userId, String email, String fullName, String organizationId, String subscriptionPlan) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        prefs.edit()
                .putString("USER_ID", userId)
                .putString("AUTH0_EMAIL", email)
                .putString("FULL_NAME", fullName)
                .putString("ORGANIZATION_ID", organizationId)
                .putString("SUBSCRIPTION_PLAN", subscriptionPlan)
                .apply();
    }

    /**
     * Stores the whole User as Gson JSON under its own key, separate from the single fields
     * written by the other overload.
     */
    public static void updateUser(Context context, User user) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        Gson gson = new Gson();
        String jsonString = gson.toJson(user);
        prefs.edit()
                .putString("USER_OBJECT", jsonString)
                .apply();
    }

    /**
     * Returns null when no user has been stored, because Gson parses a null string to null.
     */
    public static User getUserDetails(Context context) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        Gson gson = new Gson();
        String jsonString = prefs.getString("USER_OBJECT", null);
        return gson.fromJson(jsonString, User.class);
    }

    /**
     * The expiry is derived from the current time. For example, expiresIn 3600 at time T
     * milliseconds stores EXPIRES_AT as T + 3,600,000.
     */
    public static void updateCredentials(@NonNull Context context, @NonNull Credentials currentCredentials, @NonNull Delegation renewedCredentials) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        prefs.edit()
                .putString("AUTH0_ID_TOKEN", renewedCredentials.getIdToken())
                .putString("AUTH0_REFRESH_TOKEN", currentCredentials.getRefreshToken())
                .putString("AUTH0_ACCESS_TOKEN", currentCredentials.getAccessToken())
                .putString("AUTH0_CREDENTIAL_TYPE", renewedCredentials.getType())
                .putLong("EXPIRES_IN", renewedCredentials.getExpiresIn())
                .putLong("EXPIRES_AT", System.currentTimeMillis() + renewedCredentials.getExpiresIn() * 1000L)
                .apply();
    }

    /**
     * Always returns a Credentials object; if nothing is stored, its tokens and type are null and
     * the scope is null.
     */
    public static Credentials getCredentials(@NonNull Context context) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        String idToken = prefs.getString("AUTH0_ID_TOKEN", null);
        long expiresAt = prefs.getLong("EXPIRES_AT", 0);
        // Expiry is taken from the token's exp claim if present, else from stored EXPIRES_AT, else
        // now plus EXPIRES_IN. For example, EXPIRES_AT 0 and EXPIRES_IN 3600 at time T give
        // T plus 3600 seconds. If the token cannot be decoded, the error is logged and the stored expiry is
        // kept.
        Date expirationDate = expiresAt > 0 ? new Date(expiresAt) : new Date(System.currentTimeMillis() + prefs.getLong("EXPIRES_IN", 0) * 1000L);
        if (idToken != null) {
            try {
                JWT decodedToken = new JWT(idToken);
                if (decodedToken.getExpiresAt() != null) {
                    expirationDate = decodedToken.getExpiresAt();
                }
            } catch (DecodeException e) {
                Logger.e("DecodeException " + e.getMessage());
            }
        }
        return new Credentials(idToken, prefs.getString("AUTH0_ACCESS_TOKEN", null), prefs.getString("AUTH0_CREDENTIAL_TYPE", null), prefs.getString("AUTH0_REFRESH_TOKEN", null), expirationDate, null);
    }

    public static String getEmail(Context context) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        return prefs.getString("AUTH0_EMAIL", null);
    }

    public static String getUserId(Context context) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        return prefs.getString("USER_ID", null);
    }

    /**
     * Returns false until a verified flag has been saved.
     */
    public static boolean isEmailVerified(@NonNull Context context) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        return prefs.getBoolean("AUTH0_IS_EMAIL_VERIFIED", false);
    }

    /**
     * Writing null removes a string key in SharedPreferences. EXPIRES_AT, the email and the user
     * fields stay in place; deleteAll wipes the whole file.
     */
    public static void deleteCredentials(Context context) {
        final SharedPreferences prefs = getEncryptedSharedPreferences(context);
        prefs.edit()
                .putString("AUTH0_ID_TOKEN", null)
                .putString("AUTH0_REFRESH_TOKEN", null)
                .putString("AUTH0_ACCESS_TOKEN", null)
                .putString("AUTH0_CREDENTIAL_TYPE", null)
                .putLong("EXPIRES_IN", 0L)
                .putBoolean("AUTH0_IS_EMAIL_VERIFIED", false)
                .apply();
    }

    /**
     * Clears whichever store the accessor returned, which is the plain file when encryption setup
     * failed.
     */
    public static void deleteAll(Context context) {
        getEncryptedSharedPreferences(context).edit().clear().apply();
    }

    // Method to migrate existing data to EncryptedSharedPreferences
    public static void migrateToEncryptedSharedPreferences(@NonNull Context context) {
        SharedPreferences oldPrefs = getSharedPreferences(context);
        SharedPreferences newPrefs = getEncryptedSharedPreferences(context);

        // The isMigrated flag lives in the new store, so the copy runs only while that store lacks
        // the flag; clearing the store lets it run again.
        if (!newPrefs.getBoolean("isMigrated", false)) {
            SharedPreferences.Editor editor = newPrefs.edit();

            // Migrate existing data
            editor.putString("AUTH0_ID_TOKEN", oldPrefs.getString("AUTH0_ID_TOKEN", null));
            editor.putString("AUTH0_REFRESH_TOKEN", oldPrefs.getString("AUTH0_REFRESH_TOKEN", null));
            editor.putString("AUTH0_ACCESS_TOKEN", oldPrefs.getString("AUTH0_ACCESS_TOKEN", null));
            editor.putString("AUTH0_CREDENTIAL_TYPE", oldPrefs.getString("AUTH0_CREDENTIAL_TYPE", null));
            // EXPIRES_AT is not copied, so for migrated data getCredentials takes the expiry from
            // the token's exp claim or from now plus EXPIRES_IN.
            editor.putLong("EXPIRES_IN", oldPrefs.getLong("EXPIRES_IN", 0));
            editor.putString("AUTH0_EMAIL", oldPrefs.getString("AUTH0_EMAIL", null));
            editor.putBoolean("AUTH0_IS_EMAIL_VERIFIED", oldPrefs.getBoolean("AUTH0_IS_EMAIL_VERIFIED", false));
            editor.putString("USER_ID", oldPrefs.getString("USER_ID", null));
            editor.putString("FULL_NAME", oldPrefs.getString("FULL_NAME", null));
            editor.putString("ORGANIZATION_ID", oldPrefs.getString("ORGANIZATION_ID", null));
            editor.putString("SUBSCRIPTION_PLAN", oldPrefs.getString("SUBSCRIPTION_PLAN", null));
            editor.putString("USER_OBJECT", oldPrefs.getString("USER_OBJECT", null));
            editor.putBoolean("isMigrated", true);

            // Every old value has already been read into the editor, so clearing the old file
            // first loses nothing that is then written.
            oldPrefs.edit().clear().apply();
            editor.apply();
        }
    }
}
