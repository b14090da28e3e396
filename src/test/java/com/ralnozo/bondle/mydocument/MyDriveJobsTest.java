/*
 * Robolectric tests that drive the My Drive screen through its UI against the app's backend. Each
 * test signs in through DriveRun, in most cases with the my_drive plan feature, and seeds files
 * and folders on the server through the Retrofit services. It then opens the drive and works its
 * menus, popups, dialogs and row menus. Server work finishes asynchronously, so results are
 * awaited with waitFor instead of being read right after idle(). Screens started for a result are
 * answered with reply or returnTo, and outcomes are checked both in the on-screen list and in the
 * server's own listing.
 */
package com.ralnozo.bondle.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.document.CopyFileToConversationActivity;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDriveJobsTest extends DriveRun {

    /** Job 57: create a folder, open it, upload a file into it, open the file. */
    @Test
    public void myDrive() throws Exception {
        // The plan feature is set before login, so the drive tab opens the screen rather than the
        // upgrade dialog that the next test expects.
        MyDocumentActivity drive = openMyDrive(signIn("my_drive"));
        ListView list = drive.findViewById(android.R.id.list);
        // The add menu opens a popup, and "Create folder" shows an input dialog that answer()
        // fills in and confirms.
        menu(drive, R.id.action_add_document_in_mydocuments);
        popup("Create folder");
        answer("Plans");
        waitFor("the new folder", () -> listed(list, "Plans"));

        tapRow(list, "Plans");
        settled(drive);
        // An empty folder shows an empty-state action button, and that button starts the upload
        // screen.
        drive.findViewById(R.id.empty_action_button).performClick();
        FileUploadToMyDocumentActivity upload = next(FileUploadToMyDocumentActivity.class);
        // This answers the upload screen's picker request as a document picker would, with a
        // content Uri from the file provider over bytes in the cache; the screen uploads the file
        // and then finishes.
        reply(upload, Activity.RESULT_OK, new Intent().setData(picked("notes.txt", "first notes".getBytes())));
        waitFor("the upload to finish", upload::isFinishing);
        // The upload screen's result goes back to the drive, and the new file is awaited in the
        // list.
        returnTo(drive, upload);
        waitFor("the uploaded file", () -> listed(list, "notes.txt"));

        tapRow(list, "notes.txt");
        // The viewer is checked only through its intent, which names the file in the "name" extra.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewDocumentActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("notes.txt", view.getStringExtra("name"));
    }

    /** My Drive is behind the my_drive plan: the unpaid user gets the upgrade dialog instead. */
    @Test
    public void myDriveGateShowsTheUpgradeDialog() {
        ConversationActivity main = signIn();
        main.findViewById(R.id.tab_mydocuments).performClick();
        idle();
        // Without features the tab shows the subscription dialog, and started() finds no queued
        // MyDocumentActivity intent.
        assertTrue(shows(dialog(), main.getString(R.string.subscription_plan_title)));
        assertNull(started(MyDocumentActivity.class));
    }

    /** The row menus: rename a file (its extension kept, an empty or taken name refused), delete it, rename and delete a folder. */
    @Test
    public void rowMenusRenameAndDelete() throws Exception {
        ConversationActivity main = signIn("my_drive");
        myFile(null, "report.pdf", "pdf".getBytes(), false);
        myFile(null, "plan.pdf", "pdf".getBytes(), false);
        myFolder(null, "Old");
        MyDocumentActivity drive = openMyDrive(main);
        ListView list = drive.findViewById(android.R.id.list);

        rowMenu(list, "report.pdf", "Rename");
        // An empty name is refused synchronously, so the snackbar is asserted without waiting.
        answer("");
        assertEquals(drive.getString(R.string.Document_must_not_be_empty), snackbar(drive));
        rowMenu(list, "report.pdf", "Rename");
        // The extension is kept, so "plan" becomes plan.pdf and clashes with the seeded file; that
        // refusal comes later, hence the waitFor.
        answer("plan");
        waitFor("the name taken", () -> drive.getString(R.string.document_name_exists).equals(snackbar(drive)));
        rowMenu(list, "report.pdf", "Rename");
        // "summary" becomes summary.pdf, keeping report.pdf's extension.
        answer("summary");
        waitFor("the renamed file", () -> listed(list, "summary.pdf"));

        rowMenu(list, "summary.pdf", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the file gone", () -> !listed(list, "summary.pdf"));

        rowMenu(list, "Old", "Rename");
        answer("Older");
        waitFor("the renamed folder", () -> listed(list, "Older"));
        rowMenu(list, "Older", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        settled(drive);
        // Of the three seeded items, report.pdf was renamed and then deleted and Old was renamed
        // and then deleted, so only plan.pdf remains on the server.
        assertEquals(List.of("plan.pdf"), myNames(null));
    }

    /** Multi-select: nothing selected is refused; the selected files are deleted, another one is moved into a folder. */
    @Test
    public void multiSelectDeletesAndMoves() throws Exception {
        ConversationActivity main = signIn("my_drive");
        for (String n : new String[]{"a.txt", "b.txt", "c.txt"}) myFile(null, n, n.getBytes(), false);
        String box = myFolder(null, "Box");
        MyDocumentActivity drive = openMyDrive(main);
        ListView list = drive.findViewById(android.R.id.list);

        menu(drive, R.id.action_delete);
        // Delete outside selection mode only warns that nothing is selected.
        assertEquals(drive.getString(R.string.no_selection_warning), snackbar(drive));

        menu(drive, R.id.action_multiple_select);
        tapRow(list, "a.txt");
        tapRow(list, "b.txt");
        // Each tapped row joins the list's choice action mode, whose title counts the selected
        // rows.
        assertEquals("2 selected", actionMode(list).getTitle().toString());
        actionMode(list).getMenu().performIdentifierAction(R.id.delete_selected, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // A finished delete also ends the action mode, so actionMode becomes null.
        waitFor("the selection deleted", () -> !listed(list, "a.txt") && !listed(list, "b.txt") && actionMode(list) == null);

        menu(drive, R.id.action_multiple_select);
        tapRow(list, "c.txt");
        actionMode(list).getMenu().performIdentifierAction(R.id.move_selected, 0);
        // Move opens the My Drive folder picker; tapping Box enters that folder and move_here
        // moves the file there and finishes the picker.
        ChooseFolderActivity picker = next(ChooseFolderActivity.class);
        ListView folders = picker.findViewById(android.R.id.list);
        waitFor("the folders", () -> listed(folders, "Box"));
        tapFolder(folders, "Box");
        bottom(picker, R.id.move_here);
        waitFor("the move", picker::isFinishing);
        returnTo(drive, picker);
        // Once the picker's result reaches the drive, the selection mode is closed.
        assertNull(actionMode(list));
        assertEquals(List.of("c.txt"), myNames(box));
    }

    /** Copy to a conversation: pick the conversation, then its folder, add a comment; the file is then among its documents. */
    @Test
    public void copyToAConversation() throws Exception {
        ConversationActivity main = signIn("my_drive");
        myFile(null, "plan.txt", "plan".getBytes(), false);
        // The app creates the demo conversation on its own, so the test waits until the
        // conversation list has a row before copying.
        waitFor("the demo conversation", () -> ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        MyDocumentActivity drive = openMyDrive(main);
        rowMenu(drive.findViewById(android.R.id.list), "plan.txt", "Copy to a conversation");
        CopyFileToConversationActivity choose = next(CopyFileToConversationActivity.class);
        tapText(choose.findViewById(android.R.id.list), "Getting started");
        // The conversation's folder picker is a different class from the My Drive picker used
        // above, which is why its name is fully qualified.
        com.ralnozo.bondle.document.ChooseFolderActivity folder = next(com.ralnozo.bondle.document.ChooseFolderActivity.class);
        settled(folder);
        bottom(folder, R.id.select_for_copy_here);
        // The comment dialog shows the copy_ text followed directly by the file name.
        waitFor("the comment dialog", () -> dialog() != null && shows(dialog(), folder.getString(R.string.copy_) + "plan.txt"));
        answer("for the team");
        waitFor("the copy", folder::isFinishing);
        returnTo(choose, folder);
        assertTrue(choose.isFinishing());
        // Choosing the conversation sets SELECTED_CONVERSATION, which freshProcess clears before
        // each test.
        String conversation = BondleApp.SELECTED_CONVERSATION.getId();
        assertTrue(RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(conversation, null).execute().body()
                .stream().anyMatch(f -> f.getName().equals("plan.txt")));
    }

    /** Download hands the signed URL to the system's download manager; its completion is announced, a failure is not. */
    @Test
    public void downloadGoesThroughTheDownloadManager() throws Exception {
        ConversationActivity main = signIn("my_drive");
        myFile(null, "data.csv", "1,2".getBytes(), false);
        MyDocumentActivity drive = openMyDrive(main);
        rowMenu(drive.findViewById(android.R.id.list), "data.csv", "Download");
        DownloadManager dm = (DownloadManager) drive.getSystemService(Context.DOWNLOAD_SERVICE);
        // The map gains an entry keyed by the DownloadManager id once the request is enqueued.
        waitFor("the download", () -> !BondleApp.downloadIdAndNameMap.isEmpty());
        long id = BondleApp.downloadIdAndNameMap.keySet().iterator().next();
        // The enqueued Uri starts with the backend's /blob/ path.
        assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString().startsWith(Main.url() + "/blob/"));
        // The system's completion broadcast for that id makes the app toast the file's name.
        drive.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("data.csv downloaded", ShadowToast.getTextOfLatestToast());

        // a failed download is not announced as downloaded
        int toasts = ShadowToast.shownToastCount();
        // With the request marked failed, the same broadcast must add no toast, so the toast count
        // stays unchanged.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        drive.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Sort by name (again: reversed) and search by name. */
    @Test
    public void sortAndSearch() throws Exception {
        ConversationActivity main = signIn("my_drive");
        for (String n : new String[]{"b.txt", "C.txt", "a.txt"}) myFile(null, n, n.getBytes(), false);
        MyDocumentActivity drive = openMyDrive(main);
        ListView list = drive.findViewById(android.R.id.list);
        menu(drive, R.id.action_sort_document);
        popup("Sort by name");
        // Sorting ignores case: plain String order would put "C.txt" first, but here it comes
        // after "b.txt".
        assertEquals(List.of("a.txt", "b.txt", "C.txt"), names(list));
        menu(drive, R.id.action_sort_document);
        // A second "Sort by name" reverses the order.
        popup("Sort by name");
        assertEquals(List.of("C.txt", "b.txt", "a.txt"), names(list));

        menu(drive, R.id.action_search);
        Toolbar toolbar = drive.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("B", false);
        assertEquals(List.of("b.txt"), names(list));
    }
}
