/*
 * Covers what happens when the app starts: a first sign-up lands on the list with the demo
 * conversation and starts the intro, a restart with stored credentials goes straight to the list,
 * and a restart whose refresh token the server rejects goes back to the sign-in screen. A last
 * test sends a wrong password and checks that sign-in shows the error and opens no other screen.
 */
package com.ralnozo.bondle.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.auth0.android.lock.LockActivity;
import com.auth0.android.result.Credentials;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.intro.IntroActivity;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void launcherSignsUpAndShowsTheConversationList() {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        // The intro is the first screen started from the list after a first sign-up.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the demo conversation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no rows until it is measured and laid out, so this fixed
        // 1080×1920 layout makes row 0 exist.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Getting started", ((TextView) list.getChildAt(0).findViewById(R.id.conversation_item_name)).getText().toString());

        // a second start with the stored credentials goes straight to the list
        Robolectric.buildActivity(LoginActivity.class).setup();
        next(ConversationActivity.class);

        // an id token about to expire whose refresh token was revoked: the start opens the sign-in screen again
        Credentials stored = BondleCredentialsManager.getCredentials(RuntimeEnvironment.getApplication());
        String[] jwt = stored.getIdToken().split("\\.");
        String claims = new String(Base64.getUrlDecoder().decode(jwt[1])).replaceFirst("\"exp\":\\d+", "\"exp\":" + (System.currentTimeMillis() / 1000 + 60));
        String soon = jwt[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes()) + "." + jwt[2];
        // "revoked" stands in for the refresh token, so renewing the nearly expired token has to
        // fail.
        BondleCredentialsManager.saveCredentials(RuntimeEnvironment.getApplication(), new Credentials(soon, stored.getAccessToken(), stored.getType(), "revoked", 60L));
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Before the sign-in screen opens, a dialog with the compromised-system message has to be
        // accepted; its positive button leads on.
        waitFor("the rooted-device warning", () -> ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                TextView.class, t -> main.getString(R.string.potentially_compromised_system_message).contentEquals(t.getText())) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LockActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnSignIn() {
        registerOnServer();
        LockActivity lock = openSignIn();
        submit(lock, email, "wrong", "Log in");
        // The error line is found as the red TextView on the sign-in screen; its text appears only
        // after the server answers.
        TextView error = find(lock.getWindow().getDecorView(), TextView.class, t -> t.getCurrentTextColor() == android.graphics.Color.RED);
        waitFor("the sign-in error", () -> error.getText().length() > 0);
        assertFalse(lock.isFinishing());
        // No activity was started, so the app did not leave sign-in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
