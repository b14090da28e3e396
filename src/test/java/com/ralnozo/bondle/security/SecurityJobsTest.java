/*
 * Runs the account flows end to end against the test server: sign-in, PIN unlock, setting and
 * removing the PIN in Settings, sign-out and renewal of an expiring session. Most tests start from
 * signUpAndOpen, which lands on the conversation list, then drive screens with the AccountRun
 * helpers and check both the screens and the values kept in BondleApp and the credentials store.
 * Two tests replace the stored id token by hand to steer which renewal path the app takes.
 * AccountRun's After step clears the PIN lock and restores the language, so tests can run in any
 * order.
 */
package com.ralnozo.bondle.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.auth0.android.jwt.JWT;
import com.auth0.android.lock.LockActivity;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.setting.SettingsActivity;
import com.ralnozo.bondle.user.UserProfileActivity;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.LocaleHelper;
import com.ralnozo.bondle.utils.SharePrefUtil;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-5: sign-in, PIN unlock, PIN in Settings, sign-out, silent token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest extends AccountRun {

    /**
     * Returns the id token held in the credentials store; job4 expects this to be null after
     * sign-out.
     */
    private String token() {
        return BondleCredentialsManager.getCredentials(app).getIdToken();
    }

    /** Once the list has loaded, replaces the stored id token with one that runs out in a minute. */
    private void storeTokenEndingSoon(ConversationActivity main) {
        RecyclerView rows = main.findViewById(R.id.list);
        // Replacing the token only after rows have arrived keeps the list's first load on the
        // token the server issued.
        waitFor("the list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The token is a header, a claims part and a dummy signature, each Base64url without
        // padding; with a clock at 1,700,000,000,000 ms the claims read {"exp":1700000060}, one
        // minute ahead in seconds.
        BondleCredentialsManager.saveIdToken(app, b64.encodeToString("{\"alg\":\"HS256\"}".getBytes()) + "."
                + b64.encodeToString(("{\"exp\":" + (System.currentTimeMillis() / 1000 + 60) + "}").getBytes()) + ".x");
    }

    /** The stored token is one the sign-in service issued just now (valid for hours). */
    private boolean renewed() {
        // 3,600,000 ms is one hour, so the one-minute token above fails this check and only a
        // freshly issued one passes.
        return new JWT(token()).getExpiresAt().getTime() > System.currentTimeMillis() + 3600000;
    }

    @Test
    public void job1_logInWithAnExistingAccount() {
        // The account must already exist on the server, since the form is sent with its "Log in"
        // action rather than "Sign up".
        registerOnServer();
        submit(openSignIn(), email, password, "Log in");
        next(ConversationActivity.class);
        assertEquals(email, BondleApp.USER.getEmail());
        assertEquals(email, BondleCredentialsManager.getUserDetails(app).getEmail());
        // A refresh token must be kept, as the renewal paths tested below depend on one.
        assertNotNull(BondleCredentialsManager.getCredentials(app).getRefreshToken());
    }

    @Test
    public void aSessionAboutToEndIsRenewedWhenTheAppStarts() {
        storeTokenEndingSoon(signUpAndOpen(ConversationActivity.class));
        // With the stored token ending in a minute, this start has to renew it before the list
        // opens.
        Robolectric.buildActivity(LoginActivity.class).setup(); // the app started again
        next(ConversationActivity.class);
        assertTrue(renewed());
    }

    @Test
    public void aScreenRecreatedAfterTheProcessDiedReloadsTheUser() {
        signUpAndOpen(ConversationActivity.class);
        // Clearing the in-memory user while the stored credentials stay is what a killed process
        // leaves behind.
        BondleApp.USER = null; // the process was killed; Android recreates the list on top of the task
        Robolectric.buildActivity(ConversationActivity.class).setup();
        // The user comes back asynchronously, so the test polls instead of asserting at once.
        waitFor("the user", () -> BondleApp.USER != null);
        assertEquals(email, BondleApp.USER.getEmail());
    }

    @Test
    public void job2_thePinUnlocksTheApp() {
        setPin(signUpAndOpen(ConversationActivity.class), "2580");
        // With the lock enabled, a new start must ask for the PIN before the list.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // the app started again
        BondlePinActivity pin = next(BondlePinActivity.class);
        typePin(pin, "2580");
        // The PIN screen's result only reaches the sign-in screen through returnTo; without it the
        // list would not open.
        returnTo(login, pin);
        next(ConversationActivity.class);
    }

    @Test
    public void job3_setAndDisableThePinInSettings() {
        SettingsActivity settings = setPin(signUpAndOpen(ConversationActivity.class), "1234");
        SwitchCompat lock = settings.findViewById(R.id.user_enable_app_lock);
        assertTrue(lock.isChecked());
        assertTrue(SharePrefUtil.isAppLockEnabled(app) && SharePrefUtil.wasPinCreated(app));

        // Switching the lock off asks to confirm the current PIN first.
        lock.performClick();
        BondlePinActivity confirm = next(BondlePinActivity.class);
        typePin(confirm, "1234");
        returnTo(settings, confirm);
        assertFalse(lock.isChecked());
        assertFalse(SharePrefUtil.isAppLockEnabled(app));
    }

    @Test
    public void aWrongPinKeepsTheLockAndWarnsFromTheThirdTry() {
        SettingsActivity settings = setPin(signUpAndOpen(ConversationActivity.class), "1234");
        SwitchCompat lock = settings.findViewById(R.id.user_enable_app_lock);
        lock.performClick();
        BondlePinActivity confirm = next(BondlePinActivity.class);
        String reset = confirm.getString(R.string.reset_pin_message);
        // Three wrong entries: the reset hint must not appear after two and must appear after the
        // third.
        typePin(confirm, "0000");
        typePin(confirm, "0000");
        assertFalse(ShadowToast.showedToast(reset));
        typePin(confirm, "0000");
        assertTrue(ShadowToast.showedToast(reset));
        assertFalse(confirm.isFinishing());

        // Leaving with Back finishes the screen without a success result, so the switch and the
        // stored setting stay on.
        confirm.onBackPressed();
        returnTo(settings, confirm);
        assertTrue(lock.isChecked());
        assertTrue(SharePrefUtil.isAppLockEnabled(app));
    }

    @Test
    public void job4_signOutWipesTheDeviceButKeepsTheLanguage() {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        LocaleHelper.setLocale(main, "es"); // chosen in Settings before
        drawer(main, R.id.sign_out);
        LoginActivity login = next(LoginActivity.class);
        AlertDialog warning = dialog(); // the rooted-device warning this host gets
        // The warning is dismissed only when its positive button reads "proceed", so hosts that
        // show no such dialog skip this step.
        if (warning != null && warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(login.getString(R.string.proceed)))
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(main.isFinishing());
        assertNull(BondleApp.USER);
        assertNull(BondleCredentialsManager.getUserDetails(app));
        assertNull(token());
        assertNotNull(started(LockActivity.class));
        // The language chosen earlier survives the wipe of user and credentials.
        assertEquals("es", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void job5_theSessionIsRenewedSilently() {
        submit(openSignIn(), email, password, "Sign up");
        // started() only yields the intent, so the list is built here from it to run with the same
        // extras.
        ActivityController<ConversationActivity> list = Robolectric.buildActivity(ConversationActivity.class, started(ConversationActivity.class)).setup();
        storeTokenEndingSoon(list.get());

        // a token that runs out within 15 minutes: the next screen resumed renews it (refreshTokenIfRequired)
        list.pause().resume();
        // Polls until the stored token is one valid for more than an hour.
        waitFor("the renewed session", this::renewed);

        // a token the server refuses: the 401 goes through the TokenAuthenticator, which renews it at /delegation and retries
        BondleCredentialsManager.saveIdToken(app, "expired");
        User before = BondleApp.USER;
        drawer(list.get(), R.id.my_profile);
        next(UserProfileActivity.class);
        // Waits for the profile load to replace the user object, compared by identity.
        waitFor("the profile from the server", () -> BondleApp.USER != before);
        // The renewed token names the same user as its subject, so the retry kept the account.
        assertEquals(before.getId().toString(), new JWT(token()).getSubject());
    }
}
