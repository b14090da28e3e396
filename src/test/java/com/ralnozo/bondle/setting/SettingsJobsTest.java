/*
 * Tests the Settings screen, the subscription portal and the annotations trial offer against the
 * test server. Settings checks are the plan label, two switches whose changes are saved on the
 * server, and switching the language, which restarts the conversation list in that language. The
 * portal is reached from the plan gate on My Drive and closes either after a confirm on back or on
 * a link to bondle.app. The trial tests show the gate stays shut unless the server grants the
 * feature; Plans.setPlan changes what the server grants for the signed-up email.
 */
package com.ralnozo.bondle.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.material.navigation.NavigationView;
import com.ralnozo.bondle.ManageSubscriptionActivity;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.Me;
import com.ralnozo.bondle.mydocument.MyAnnotationsDocumentActivity;
import com.ralnozo.bondle.security.AccountRun;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.SharePrefUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 63-65: Settings, the subscription page, the annotations trial. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AccountRun {

    /** Lets the screen's own requests come back. */
    private static void settle() {
        // Polls through waitFor until 500 ms of wall-clock time have passed.
        long end = System.currentTimeMillis() + 500;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    private static void saved() {
        // Requires that the last action opened a dialog; the wait ends when that dialog closes
        // after the request.
        waitFor("the request", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String title(AlertDialog d) {
        // alertTitle is the title view inside an AppCompat alert dialog.
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    private SettingsActivity settings(Activity main) {
        drawer(main, R.id.settings);
        // Opening Settings from the drawer starts SettingsActivity, which next then returns.
        return next(SettingsActivity.class);
    }

    @Test
    public void job63_settings() throws Exception {
        SettingsActivity s = settings(signUpAndOpen(ConversationActivity.class));
        assertEquals(s.getString(R.string.smart_plan), text(s, R.id.license_text_view));
        assertEquals(s.getString(R.string.custom_email_not_set), text(s, R.id.customDomain));
        settle();
        SwitchCompat tracking = s.findViewById(R.id.user_tracking_switch_opt), mails = s.findViewById(R.id.email_notifications);
        // A new account starts with tracking on and e-mail notifications off.
        assertTrue(tracking.isChecked());
        assertFalse(mails.isChecked());
        tracking.performClick();
        // Waiting after each switch keeps the two save requests from overlapping.
        saved();
        mails.performClick();
        saved();
        Me me = RetrofitServiceFactory.getUserService().getMe().execute().body();
        assertFalse(me.isEnableTracking());
        // The e-mail notifications switch is stored on the server as enableB2, so turning it on
        // reads back as isEnableB2() true.
        assertTrue(me.isEnableB2());

        // Spinner position 1 is Spanish and position 0 English, as the locale and titles below
        // show.
        ConversationActivity spanish = language(s, 1);
        assertEquals("es", spanish.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", SharePrefUtil.getLanguageLocale(app));
        assertEquals("Conversaciones activas", listTitle(spanish));
        assertEquals("Mis tareas", drawerRow(spanish, R.id.my_tasks));
        // The switch back goes through the Settings of the restarted Spanish list, not the old
        // screen.
        ConversationActivity english = language(settings(spanish), 0);
        assertEquals("Active conversations", listTitle(english));
        assertEquals("My tasks", drawerRow(english, R.id.my_tasks));
    }

    /** The text of a row of the drawer. */
    private static String drawerRow(ConversationActivity list, int item) {
        return ((NavigationView) list.findViewById(R.id.navigationView)).getMenu().findItem(item).getTitle().toString();
    }

    /** Picks a language in the settings and confirms it; the app restarts the conversation list. */
    private static ConversationActivity language(SettingsActivity s, int position) {
        ((AppCompatSpinner) s.findViewById(R.id.languageSpinner)).setSelection(position);
        // A ProgressDialog is also an AlertDialog, so the wait skips any progress dialog until the
        // language question itself shows.
        waitFor("the language question", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(ConversationActivity.class);
    }

    /** The list's title: the spinner's shown page (active or closed conversations). */
    private static String listTitle(ConversationActivity list) {
        View spinner = list.findViewById(R.id.conversations_spinner);
        // The spinner's text1 view exists only once the spinner has laid out its selected item, so
        // the wait comes before reading it.
        waitFor("the list's title", () -> spinner.findViewById(android.R.id.text1) != null);
        return ((TextView) spinner.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void aProPlanShowsTheProLabel() {
        registerOnServer();
        // The plan is set on the server before logging in, so the profile the app loads already
        // carries "pro".
        Plans.setPlan(email, "pro");
        submit(openSignIn(), email, password, "Log in");
        SettingsActivity s = settings(next(ConversationActivity.class));
        assertEquals(s.getString(R.string.pro_plan), text(s, R.id.license_text_view));
    }

    private ManageSubscriptionActivity portal() {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        main.findViewById(R.id.tab_mydocuments).performClick(); // My Drive lies behind the plan
        AlertDialog upgrade = dialog();
        assertEquals(main.getString(R.string.subscription_plan_title), title(upgrade));
        // Confirming the upgrade dialog opens the subscription page.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(ManageSubscriptionActivity.class);
    }

    @Test
    public void job64_manageSubscription() {
        ManageSubscriptionActivity page = portal();
        WebView web = find(page.getWindow().getDecorView(), WebView.class, w -> true);
        // The portal address is the server from the "bondle.server" system property plus
        // "/subscription".
        waitFor("the portal page", () -> (System.getProperty("bondle.server") + "/subscription").equals(shadowOf(web).getLastLoadedUrl()));

        page.onBackPressed();
        // Back does not close the page at once: it first asks through a SweetAlert dialog, whose
        // confirm button closes it.
        assertFalse(page.isFinishing());
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkBackToTheAppClosesThePortal() {
        ManageSubscriptionActivity page = portal();
        WebView web = find(page.getWindow().getDecorView(), WebView.class, w -> true);
        // A link elsewhere is kept out of the WebView (the client returns true) but leaves the
        // page open; a link to bondle.app closes it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/help"));
        assertFalse(page.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://bondle.app/");
        assertTrue(page.isFinishing());
    }

    private AlertDialog trialOffer(Activity main) {
        drawer(main, R.id.my_annotations);
        AlertDialog offer = dialog();
        assertEquals(main.getString(R.string.annotation_subscription_plan_title), title(offer));
        return offer;
    }

    @Test
    public void job65_theFreeTrialGrantsNothingHere() {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        AlertDialog offer = trialOffer(main);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast shows even though the server grants nothing in this test.
        waitFor("the answer", () -> ShadowToast.showedToast(main.getString(R.string.trial_started_successfully)));
        AlertDialog again = dialog(); // the area stays behind its gate: the offer comes back
        assertNotSame(offer, again);
        assertEquals(main.getString(R.string.annotation_subscription_plan_title), title(again));
        // No annotations screen was started after the trial.
        assertNull(pending(MyAnnotationsDocumentActivity.class));
    }

    @Test
    public void aTrialThatGrantsTheFeatureOpensTheAnnotations() {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        AlertDialog offer = trialOffer(main);
        // The plan gains "annotation" before the click, so the check after the trial finds the
        // feature granted.
        Plans.setPlan(email, "smart", "annotation"); // as a server that grants the trial would
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(started(MyAnnotationsDocumentActivity.class));
    }
}
