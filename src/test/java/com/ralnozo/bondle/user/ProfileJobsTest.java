/*
 * Robolectric tests that start each case with signUpAndOpen on the conversation screen, then drive
 * the first-name prompt and the profile screens by clicking their views. Each outcome is checked
 * on the in-memory BondleApp.USER and on the profile fetched from the server. namePrompt finds the
 * prompt among the dialogs Robolectric recorded, and onServer makes a synchronous call, so it
 * shows only what a save has already sent. pickCountry lays the country list out by hand so that a
 * row exists to tap.
 */
package com.ralnozo.bondle.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.security.AccountRun;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 and 62: the first-name prompt, the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AccountRun {

    /** The blocking dialog the list shows to a user without a first name. */
    private static AlertDialog namePrompt() {
        // Robolectric's list also keeps dialogs dismissed since they were shown, so isShowing
        // stops a closed prompt from being returned; the first-name field is what marks the
        // prompt.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.firstNameInput) != null) return (AlertDialog) d;
        // Null when no such dialog is showing, so a caller then fails with a NullPointerException
        // rather than an assertion message.
        return null;
    }

    private static User onServer() throws Exception {
        // execute() runs the request on the calling thread, and body() is null for an unsuccessful
        // response, so a failed fetch shows up as a NullPointerException in the caller's
        // assertion.
        return RetrofitServiceFactory.getUserService().getUserProfile().execute().body();
    }

    @Test
    public void job12_theFirstNamePromptSavesTheName() throws Exception {
        // No wait comes before namePrompt, so the prompt must already be showing when
        // signUpAndOpen returns.
        signUpAndOpen(ConversationActivity.class);
        AlertDialog prompt = namePrompt();
        ((EditText) prompt.findViewById(R.id.firstNameInput)).setText("Ana");
        ((EditText) prompt.findViewById(R.id.lastNameInput)).setText("Diaz");
        // The save finishes later, so the test polls the in-memory user before it checks that the
        // dialog closed and that the server joined "Ana" and "Diaz" into the display name "Ana
        // Diaz".
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the name saved", () -> "Ana".equals(BondleApp.USER.getFirstName()));
        assertFalse(prompt.isShowing());
        assertEquals("Ana Diaz", onServer().getDisplayName());
    }

    @Test
    public void anEmptyFirstNameIsRefused() throws Exception {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        String message = main.getString(R.string.first_name_must_not_be_empty);
        AlertDialog prompt = namePrompt();
        View save = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText first = prompt.findViewById(R.id.firstNameInput);
        // The save button starts disabled and follows every text change: "A" enables it, and
        // clearing the field disables it again and sets the same error text the profile editor
        // uses.
        assertFalse(save.isEnabled());
        first.setText("A");
        assertTrue(save.isEnabled());
        first.setText("");
        assertFalse(save.isEnabled());
        assertEquals(message, first.getError().toString());

        // The editor is reached through the drawer and the profile's edit button, and saving it
        // with the still-empty first name must set the error on the layout, keep the screen open
        // and leave the server's first name null.
        drawer(main, R.id.my_profile);
        next(UserProfileActivity.class).findViewById(R.id.editFab).performClick();
        EditUserProfileActivity edit = next(EditUserProfileActivity.class);
        edit.findViewById(R.id.save_button).performClick();
        assertEquals(message, ((TextInputLayout) edit.findViewById(R.id.firstNameLayout)).getError().toString());
        assertFalse(edit.isFinishing());
        assertNull(onServer().getFirstName());
    }

    @Test
    public void job62_viewAndEditTheProfile() throws Exception {
        drawer(signUpAndOpen(ConversationActivity.class), R.id.my_profile);
        // The profile screen is built again through a controller so that the test can pause and
        // resume it later; the wait ends once its e-mail text matches the account's address.
        ActivityController<UserProfileActivity> screen = Robolectric.buildActivity(UserProfileActivity.class, started(UserProfileActivity.class)).setup();
        UserProfileActivity profile = screen.get();
        waitFor("the profile", () -> email.equals(text(profile, R.id.emailText)));

        profile.findViewById(R.id.editFab).performClick();
        EditUserProfileActivity edit = next(EditUserProfileActivity.class);
        ((EditText) edit.findViewById(R.id.firstNameEditText)).setText("Ana");
        ((EditText) edit.findViewById(R.id.lastNameEditText)).setText("Diaz");
        ((EditText) edit.findViewById(R.id.phoneEditText)).setText("600111222");
        // The country is picked by its name in the dialog, but the server keeps the two-letter
        // code, "ES" for Spain.
        pickCountry(edit, "Spain");
        edit.findViewById(R.id.save_button).performClick();
        // A finishing editor is the sign that the save went through.
        waitFor("the saved profile", edit::isFinishing);
        screen.pause().resume(); // back on the profile
        // The test relies on the resume to refresh the fields, and it polls because the refresh
        // may not land at once.
        waitFor("the new name", () -> "Ana".equals(text(profile, R.id.firstNameText)));
        assertEquals("Diaz", text(profile, R.id.lastNameText));
        assertEquals("600111222", text(profile, R.id.phoneText));
        assertEquals("Spain", text(profile, R.id.countryText));
        assertEquals("ES", onServer().getCountry());

        // a new picture, picked from the device
        File png = new File(profile.getCacheDir(), "me.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        profile.findViewById(R.id.profile_picture).performClick();
        // The tap must start a GET_CONTENT request for a result, and the shadow records that
        // intent instead of opening a chooser.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The URI comes from the app's FileProvider authority, and the shadow resolver is given
        // the stream to return when that URI is opened.
        Uri picked = FileProvider.getUriForFile(profile, "com.ralnozo.bondle.providers.file.provider", png);
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new FileInputStream(png)); // (this host can't close a real descriptor)
        // Sending RESULT_OK with the URI through the recorded intent runs the profile's result
        // handling, and the avatar it sets on the in-memory user must then equal the server's.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor("the picture", () -> BondleApp.USER.getAvatar() != null);
        assertEquals(BondleApp.USER.getAvatar(), onServer().getAvatar());
    }

    /** Opens the country picker, searches and taps the first match. */
    private static void pickCountry(Activity edit, String name) {
        edit.findViewById(R.id.rlClickConsumer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.editText_search)).setText(name);
        RecyclerView countries = picker.findViewById(R.id.recycler_countryDialog);
        // Without this measure and layout pass at 1080 by 1920, the RecyclerView may create no row
        // views and getChildAt(0) could be null; after it, row 0 is the first match for the
        // search.
        countries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        countries.layout(0, 0, 1080, 1920);
        countries.getChildAt(0).performClick();
    }
}
