/*
 * Robolectric tests for getting files into the app from outside. FileUploadActivity, started with
 * a conversation id, uploads a picked file into that conversation. SaveFileToBondleActivity takes
 * ACTION_SEND or ACTION_SEND_MULTIPLE intents and saves their streams into a conversation folder
 * or My Drive. Each test builds a screen from its intent, drives its views and dialogs, waits on
 * conditions, then checks the outcome through the same server services the app uses. Folder choice
 * goes through ChooseFolderActivity, and its result is handed back to the share screen with
 * resultTo before the folder button is read.
 */
package com.ralnozo.bondle.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ShareTextToConversationActivity;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.security.LoginActivity;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppJobsTest extends DocumentRun {

    /** Nothing in the app starts it: another screen (or app) starts it with the conversation id, as the host would. */
    private FileUploadActivity startUpload() {
        // The conversation_id extra carries the conversationId field from DocumentRun, and the
        // intent holds nothing else, so uploads land in that conversation.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileUploadActivity.class).putExtra("conversation_id", conversationId);
        // setup() takes the activity through create, start and resume, so its views exist before
        // pick is called on it.
        return Robolectric.buildActivity(FileUploadActivity.class, start).setup().get();
    }

    @Test
    public void job55_headlessUploadPicksAFileAndSendsIt() throws Exception {
        openDocuments();
        FileUploadActivity upload = startUpload();
        pick(upload, picked("plan.txt", "first"));
        // Finishing marks the end of the upload, so the result code and the toast are checked only
        // after it.
        waitFor("uploaded", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals("plan.txt uploaded", ShadowToast.getTextOfLatestToast());
        // The first upload of a name gives revision 1.
        assertEquals(1, (int) byName(listed(conversationId, null), "plan.txt").getRevision());

        // A second screen picks the same name with other content and is asked about the name
        // clash; the positive button accepts, and plan.txt then reads as revision 2.
        FileUploadActivity again = startUpload();
        pick(again, picked("plan.txt", "second"));
        waitFor("the question", () -> dialogShows(again.getString(R.string.file_with_same_name_already_exists)));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("uploaded again", again::isFinishing);
        assertEquals(2, (int) byName(listed(conversationId, null), "plan.txt").getRevision());
    }

    @Test
    public void aFileFarOverTheLimitIsRefusedUnread() {
        openDocuments();
        // The third argument is 3L << 30 = 3,221,225,472 (3 GiB) while the content is empty, so
        // both refusals below must come from that figure and not from bytes read.
        Uri film = picked("film.mp4", new byte[0], 3L << 30); // a long video
        FileUploadActivity upload = startUpload();
        pick(upload, film);
        // Checked right after pick with no waiting: the refusal dialog, titled with the file name,
        // is already up.
        assertTrue(dialogShows(String.format(upload.getString(R.string.file_exeeds_max_size_title), "film.mp4")));

        // The same oversized stream shared from outside is refused by the save screen too, but
        // only on save, after a conversation is selected, the switch is on and the folders have
        // loaded.
        SaveFileToBondleActivity save = share(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, film));
        waitFor("the conversations", () -> ((android.widget.Spinner) save.findViewById(R.id.conversationSpinner)).getSelectedItem() != null);
        ((SwitchCompat) save.findViewById(R.id.destinationSwitch)).setChecked(true);
        waitFor("the folders loaded", () -> !save.findViewById(R.id.progressBar).isShown());
        bottom(save, R.id.save);
        assertTrue(dialogShows(String.format(save.getString(R.string.file_exeeds_max_size_title), "film.mp4")));
    }

    /**
     * setClass keeps the intent's action, type and extras and only points it at the share screen.
     */
    private static SaveFileToBondleActivity share(Intent intent) {
        return Robolectric.buildActivity(SaveFileToBondleActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SaveFileToBondleActivity.class)).setup().get();
    }

    /** What the conversation folder button names. */
    private static String folderButton(SaveFileToBondleActivity save) {
        return ((Button) save.findViewById(R.id.conversationFolderButton)).getText().toString();
    }

    /** Taps the conversation folder button and opens the picker it starts. */
    private ChooseFolderActivity folderPicker(SaveFileToBondleActivity save) {
        save.findViewById(R.id.conversationFolderButton).performClick();
        return openedForResult(save, ChooseFolderActivity.class);
    }

    @Test
    public void job56_saveSharedFilesIntoAConversationFolderAndMyDrive() throws Exception {
        openDocuments();
        // serverFolder gives the ids of two server folders; Inbox is made first, and later shares
        // wait to find it named on the folder button before anything is chosen.
        String inbox = serverFolder("Inbox");
        String reports = serverFolder("Reports");
        Uri plan = picked("plan.txt", "one");
        SaveFileToBondleActivity save = share(new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, plan));
        // Waits for a selected conversation, then, after the switch is turned on, for the folder
        // load to end before the picker is opened.
        waitFor("the conversations", () -> ((android.widget.Spinner) save.findViewById(R.id.conversationSpinner)).getSelectedItem() != null);
        ((SwitchCompat) save.findViewById(R.id.destinationSwitch)).setChecked(true);
        waitFor("the folders loaded", () -> !save.findViewById(R.id.progressBar).isShown());
        ChooseFolderActivity home = folderPicker(save);
        ListView top = home.findViewById(android.R.id.list);
        // The picker's first list offers a home-folder row; tapping it returns straight away, and
        // the button then shows the home folder label.
        waitFor("the home row", () -> top.getAdapter() != null && row(top, save.getString(R.string.select_home_folder)) >= 0);
        rowView(top, save.getString(R.string.select_home_folder)).performClick();
        // The picker's result reaches the share screen only through resultTo, which is why it
        // follows each picker visit.
        resultTo(save, home);
        assertEquals(save.getString(R.string.home_folder), folderButton(save));
        ChooseFolderActivity choose = folderPicker(save);
        ListView folders = choose.findViewById(android.R.id.list);
        waitFor("the folders", () -> folders.getAdapter() != null && row(folders, "Reports") >= 0);
        // Tapping a folder row opens it rather than choosing it: the wait ends once the Reports
        // row is gone, meaning its contents are shown, and only then does select return Reports.
        rowView(folders, "Reports").performClick();
        waitFor("inside Reports", () -> folders.getAdapter() != null && row(folders, "Reports") < 0);
        bottom(choose, R.id.select);
        resultTo(save, choose);
        assertEquals("Reports", folderButton(save));
        bottom(save, R.id.save);
        // With the switch on, one file brings a comment question titled with the upload string, "
        // :" and the name; answer gives it a comment before the screen finishes.
        waitFor("the comment question", () -> dialogShows(save.getString(R.string.upload) + " :plan.txt"));
        answer("from my phone");
        waitFor("saved", save::isFinishing);
        // Reads the file back from the Reports folder through a VIEW_FILE signed URL, so the bytes
        // and not just the name are checked.
        assertEquals("one", new String(RetrofitServiceFactory.getFileService().downloadFromSignedUrl(files().getSignedUrl(
                byName(listed(conversationId, reports), "plan.txt").getId(), "VIEW_FILE").execute().body().getResponse()).execute().body().bytes()));

        // This share shows Inbox on the folder button once loading ends; opening the picker and
        // cancelling keeps Inbox, and an empty comment still saves the file there.
        SaveFileToBondleActivity again = share(new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, picked("notes.txt", "two")));
        android.view.View loading = again.findViewById(R.id.progressBar);
        waitFor("the first folder named", () -> "Inbox".contentEquals(folderButton(again)) && !loading.isShown());
        ((SwitchCompat) again.findViewById(R.id.destinationSwitch)).setChecked(true);
        waitFor("the folders loaded", () -> !loading.isShown());
        ChooseFolderActivity cancelled = folderPicker(again);
        bottom(cancelled, R.id.cancel);
        resultTo(again, cancelled);
        assertEquals("Inbox", folderButton(again));
        bottom(again, R.id.save);
        waitFor("the question", () -> dialogShows(again.getString(R.string.upload) + " :notes.txt"));
        answer("");
        waitFor("saved where named", again::isFinishing);
        assertTrue(byName(listed(conversationId, inbox), "notes.txt") != null);

        // Two streams in one ACTION_SEND_MULTIPLE: their names are listed one per line as soon as
        // the screen is set up.
        ArrayList<Uri> two = new ArrayList<>(List.of(picked("a.txt", "a"), picked("b.txt", "b")));
        SaveFileToBondleActivity many = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        assertEquals("a.txt\nb.txt", ((android.widget.TextView) many.findViewById(R.id.documentNamesTextView)).getText().toString());
        waitFor("the conversation's folder loaded", () -> "Inbox".contentEquals(folderButton(many)));
        // The switch stays off here, so save goes on with no comment question and both files land
        // in the My Drive root, listed with a null folder.
        bottom(many, R.id.save);
        waitFor("both saved", many::isFinishing);
        List<File> drive = RetrofitServiceFactory.getMyDocumentsService().findFilesAndFolders(null).execute().body();
        assertTrue(byName(drive, "a.txt") != null && byName(drive, "b.txt") != null);

        // The same two files with the switch on are asked about one by one, titled with ": " and
        // the name; cancelling the first leaves the screen open, and a new save asks for a.txt
        // again rather than b.txt.
        SaveFileToBondleActivity retry = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        waitFor("the first folder named", () -> "Inbox".contentEquals(folderButton(retry)) && !retry.findViewById(R.id.progressBar).isShown());
        ((SwitchCompat) retry.findViewById(R.id.destinationSwitch)).setChecked(true);
        waitFor("the folders loaded", () -> !retry.findViewById(R.id.progressBar).isShown());
        bottom(retry, R.id.save);
        waitFor("the first file's question", () -> dialogShows(retry.getString(R.string.upload) + ": a.txt"));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        bottom(retry, R.id.save);
        assertTrue("asked again for the cancelled file", dialog().isShowing() && dialogShows(retry.getString(R.string.upload) + ": a.txt"));
    }

    @Test
    public void sharedTextGoesToTheTextShareScreen() {
        openDocuments();
        // Plain text, not a stream, is passed on: the share screen finishes and starts
        // ShareTextToConversationActivity with the text in its message extra.
        SaveFileToBondleActivity save = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello there"));
        assertTrue(save.isFinishing());
        Intent next = shadowOf(save).getNextStartedActivity();
        assertEquals(ShareTextToConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hello there", next.getStringExtra("message"));
    }

    @Test
    public void sharingWhenNotSignedInGoesToSignIn() {
        // There is no openDocuments call here, so nobody is signed in; the screen finishes, starts
        // LoginActivity and shows the log-in toast.
        SaveFileToBondleActivity save = share(new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, picked("plan.txt", "one")));
        assertTrue(save.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertEquals(save.getString(R.string.please_log_in_before_copy_file_into_bondle), ShadowToast.getTextOfLatestToast());
    }
}
