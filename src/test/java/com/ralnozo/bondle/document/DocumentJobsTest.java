/*
 * Robolectric tests of a conversation's documents tab. They cover browsing, sorting, searching and
 * multi-select; uploads and new revisions; renaming, moving, archiving, restoring and deleting;
 * copying to another conversation or to My Drive; downloading and viewing; the plan gate on
 * folders; and the app's messages for bad names, oversized uploads and move clashes. Each test
 * opens the tab through openDocuments, seeds the server with serverFile and serverFolder, and
 * reloads with reloadUntil. It then drives the screen through DocumentRun's row, menu, dialog and
 * picker steps, and checks the list by names() and the server by listed() and byName().
 */
package com.ralnozo.bondle.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.CreateConversationRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest extends DocumentRun {

    @Test
    public void job44_browseArchiveSortSearchAndSelect() throws Exception {
        ListView list = openDocuments();
        String reports = serverFolder("Reports");
        serverFile("b-notes.txt", "b", null);
        serverFile("a-plan.txt", "a", null);
        serverFile("inside.txt", "in", reports);
        // old.txt is created and deleted at once, so it exists only in the archive, which later
        // lists it alone.
        files().delete(serverFile("old.txt", "o", null)).execute();
        reloadUntil("a-plan.txt", true);
        // names() writes "#" for header rows, so the root shows a header, the Archive and Reports
        // folders, another header, then the files; inside.txt lives in Reports and is not listed
        // here.
        assertEquals(List.of("#", "Archive", "Reports", "#", "b-notes.txt", "a-plan.txt"), names(docs()));

        menu(detail, R.id.action_sort_document);
        popup("Sort by name");
        // Sorting reorders only the file section, and folders and headers keep their place; the
        // default order equals the Sort by date order checked next.
        assertEquals(List.of("#", "Archive", "Reports", "#", "a-plan.txt", "b-notes.txt"), names(docs()));
        menu(detail, R.id.action_sort_document);
        popup("Sort by date");
        assertEquals(List.of("#", "Archive", "Reports", "#", "b-notes.txt", "a-plan.txt"), names(docs()));

        menu(detail, R.id.action_search);
        // The SearchView is the action view of the toolbar's search item; setQuery with submit
        // false filters as typing would.
        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("plan", false);
        idle();
        // Only matching files and their header remain; the folders, Archive included, drop out
        // because their names lack "plan".
        assertEquals(List.of("#", "a-plan.txt"), names(docs()));
        search.setQuery("", false);
        idle();

        tapRow(docs(), "Reports");
        waitFor("the folder's files", () -> row(docs(), "inside.txt") >= 0);
        // Inside a folder the action bar title is the folder's name, and back returns to the root.
        assertEquals("Reports", detail.getSupportActionBar().getTitle().toString());
        detail.onBackPressed();
        waitFor("the root again", () -> row(docs(), "a-plan.txt") >= 0);

        tapRow(docs(), "Archive");
        waitFor("the archived files", () -> names(docs()).equals(List.of("#", "old.txt")));
        detail.onBackPressed();
        waitFor("the root again", () -> row(docs(), "a-plan.txt") >= 0);

        // Edit mode turns row taps into checks: two taps give two checked items and the label "2
        // selected".
        menu(detail, R.id.edit_documents);
        ListView root = docs();
        tapRow(root, "a-plan.txt");
        tapRow(root, "b-notes.txt");
        assertEquals(2, root.getCheckedItemCount());
        assertTrue(shows(detail, "2 " + detail.getString(R.string.selected)));
    }

    /** Upload document from the add-document menu: pick a file, write the comment, press Upload. */
    private void upload(android.net.Uri file, String comment) {
        menu(detail, R.id.upload_document);
        pick(detail, file);
        later(1000);
        assertTrue(dialogShows("Upload: " + file.getLastPathSegment()));
        answer(comment);
    }

    @Test
    public void job45_uploadNewThenNewRevisionAfterTheQuestion() throws Exception {
        openDocuments();
        upload(picked("plan.txt", "first"), "first draft");
        waitFor("the uploaded file", () -> row(docs(), "plan.txt") >= 0);
        assertEquals("plan.txt uploaded", ShadowToast.getTextOfLatestToast());
        // The stored size is the content's byte count: "first" is 5 bytes.
        assertEquals(5, byName(listed(conversationId, null), "plan.txt").getSize());

        // The same name is uploaded again, with an empty comment.
        upload(picked("plan.txt", "second"), "");
        // A name already in the conversation brings the file_matches_in_conversation question, and
        // the positive button agrees to a new revision.
        waitFor("the question", () -> dialogShows(detail.getString(R.string.file_matches_in_conversation)));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // listed() throws IOException, so unchecked() wraps it for the lambda; the same row is
        // expected to reach revision 2, and its size becomes 6, the length of "second".
        waitFor("the new revision", () -> byName(unchecked(() -> listed(conversationId, null)), "plan.txt").getRevision() == 2);
        assertEquals(6, byName(listed(conversationId, null), "plan.txt").getSize());
    }

    @Test
    public void job47_renameArchiveBatchArchiveRestoreMoveAndDeleteRevision() throws Exception {
        ListView list = openDocuments();
        String reports = serverFolder("Reports");
        // Two uploads under one name give a single plan.txt at revision 2, which Delete
        // permanently later takes back to revision 1.
        serverFile("plan.txt", "one", null);
        serverFile("plan.txt", "two", null);
        serverFile("a.txt", "a", null);
        serverFile("b.txt", "b", null);
        reloadUntil("b.txt", true);

        rowMenu(docs(), "plan.txt", "Rename");
        // The rename dialog offers the name without its extension, and answering "draft" keeps
        // .txt.
        assertEquals("plan", ((EditText) dialog().findViewById(R.id.edittext)).getText().toString());
        answer("draft");
        waitFor("the new name", () -> row(docs(), "draft.txt") >= 0);

        rowMenu(docs(), "draft.txt", "Delete permanently");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Delete permanently removes only the newest revision, so draft.txt stays listed, now at
        // revision 1.
        waitFor("revision 2 deleted", () -> byName(unchecked(() -> listed(conversationId, null)), "draft.txt").getRevision() == 1);

        rowMenu(docs(), "draft.txt", "Move");
        // Move starts ChooseFolderActivity for a result; openedForResult creates it and stores its
        // intent so resultTo can deliver the result later.
        ChooseFolderActivity choose = openedForResult(detail, ChooseFolderActivity.class);
        ListView folders = choose.findViewById(android.R.id.list);
        waitFor("the folders", () -> folders.getAdapter() != null && row(folders, "Reports") >= 0);
        rowView(folders, "Reports").performClick();
        // Once inside Reports, the title reads Reports and no Reports row is listed, which shows
        // the folder change is done.
        waitFor("inside Reports", () -> "Reports".equals(String.valueOf(choose.getSupportActionBar().getTitle())) && row(folders, "Reports") < 0);
        bottom(choose, R.id.move_here);
        waitFor("moved", choose::isFinishing);
        // The picker was built on its own, so its result must be handed back to detail by hand.
        resultTo(detail, choose);
        // draft.txt being the first entry inside Reports shows on the server that the move
        // happened.
        assertEquals("draft.txt", listed(conversationId, reports).get(0).getName());

        rowMenu(docs(), "a.txt", "Delete");
        // For a file, Delete's confirm button reads Archive: the file is archived rather than
        // removed.
        assertEquals(detail.getString(R.string.archive), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("a.txt archived", () -> row(docs(), "a.txt") < 0);

        menu(detail, R.id.edit_documents);
        tapRow(docs(), "b.txt");
        tapRow(docs(), "Reports");
        // The action mode is read from the fragment's private field by reflection, and its archive
        // item is fired by id; a confirmation dialog follows.
        selection().getMenu().performIdentifierAction(R.id.archive_selected, 0);
        idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // draft.txt is in Reports and a.txt is already archived, so once b.txt and Reports go,
        // only a header and Archive remain.
        waitFor("b.txt and Reports archived", () -> names(docs()).equals(List.of("#", "Archive")));
        // Finishing the action mode leaves edit mode before the Archive folder is tapped.
        selection().finish();

        tapRow(docs(), "Archive");
        waitFor("the archive", () -> row(docs(), "a.txt") >= 0);
        rowMenu(docs(), "a.txt", "Restore");
        ChooseFolderActivity restore = openedForResult(detail, ChooseFolderActivity.class);
        ListView targets = restore.findViewById(android.R.id.list);
        // Restore offers the home folder under the home_folder_restore label; picking it brings
        // a.txt back, where isArchive() then reads false.
        waitFor("the restore targets", () -> targets.getAdapter() != null && row(targets, detail.getString(R.string.home_folder_restore)) >= 0);
        rowView(targets, detail.getString(R.string.home_folder_restore)).performClick();
        waitFor("restored", restore::isFinishing);
        resultTo(detail, restore);
        assertEquals(false, byName(listed(conversationId, null), "a.txt").isArchive());
    }

    @Test
    public void job46_createRenameAndDeleteFolderWithThePlan() {
        // Creating folders needs the create_folder plan feature, so the user signs in with it;
        // folderGate shows the result without it.
        openDocuments("create_folder");
        menu(detail, R.id.create_folder);
        assertTrue(dialogShows(detail.getString(R.string.title_new_folder)));
        answer("Reports");
        waitFor("the new folder", () -> row(docs(), "Reports") >= 0);

        rowMenu(docs(), "Reports", "Rename");
        answer("Reports 2024");
        waitFor("the new name", () -> row(docs(), "Reports 2024") >= 0);

        // Deleting a folder removes it outright and shows the folder_has_been_deleted toast.
        rowMenu(docs(), "Reports 2024", "Delete");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the folder gone", () -> row(docs(), "Reports 2024") < 0);
        assertEquals(detail.getString(R.string.folder_has_been_deleted), ShadowToast.getTextOfLatestToast());
    }

    /** Copy to another conversation, then pick its folder and confirm (with a comment for a file). */
    private void copyToConversation(String name, String target, String comment) {
        rowMenu(docs(), name, "Copy to another conversation");
        CopyFileToConversationActivity pickConversation = openedForResult(detail, CopyFileToConversationActivity.class);
        RecyclerView conversations = pickConversation.findViewById(android.R.id.list);
        // The picker is expected to hold exactly two conversations: the demo one and the one the
        // test created.
        waitFor("the conversations", () -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 2);
        // Rows are laid out, then the row holding a TextView with the target's text is clicked.
        conversations.measure(0, 0);
        conversations.layout(0, 0, 1080, 1920);
        for (int i = 0; i < conversations.getChildCount(); i++)
            if (find(conversations.getChildAt(i), TextView.class, t -> target.contentEquals(t.getText())) != null) conversations.getChildAt(i).performClick();
        idle();
        // The folder picker is started from the conversation picker, not from detail, so it is
        // read from there.
        ChooseFolderActivity choose = openedForResult(pickConversation, ChooseFolderActivity.class);
        ListView folders = choose.findViewById(android.R.id.list);
        waitFor("the target folders", () -> folders.getAdapter() != null);
        bottom(choose, R.id.select_for_copy_here);
        // Copying a file asks for a comment, with copy_ followed by the name; a folder copies
        // without asking, so null skips this step.
        if (comment != null) {
            waitFor("the comment question", () -> dialogShows(detail.getString(R.string.copy_) + name));
            answer(comment);
        }
        waitFor("copied", choose::isFinishing);
        // The folder picker's result goes to the conversation picker, which is then expected to
        // finish too.
        resultTo(pickConversation, choose);
        assertTrue(pickConversation.isFinishing());
    }

    @Test
    public void job48_copyFileAndFolderToAnotherConversation() throws Exception {
        openDocuments();
        CreateConversationRequest second = new CreateConversationRequest();
        second.setTopic("Second");
        second.setPurpose("Where copies go");
        second.setEmailAddresses(List.of());
        // The second conversation is created through the conversation service with no invitees, so
        // that it shows in the picker.
        String secondId = RetrofitServiceFactory.getConversationService().createAndInviteExternalUsers(second)
                .execute().body().getConversation().getId();
        String reports = serverFolder("Reports");
        serverFile("inside.txt", "in", reports);
        serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);

        copyToConversation("plan.txt", "Second", "for you");
        assertEquals(detail.getString(R.string.file_copied_successfully), ShadowToast.getTextOfLatestToast());
        copyToConversation("Reports", "Second", null);
        assertEquals(detail.getString(R.string.folder_copied_successfully), ShadowToast.getTextOfLatestToast());

        List<File> there = listed(secondId, null);
        // Downloading the copy's bytes through a signed URL shows its content was copied, not just
        // its name.
        assertEquals("one", new String(download(byName(there, "plan.txt").getId())));
        // The copied folder brings its contents, so inside.txt is listed inside the copy.
        assertEquals("inside.txt", listed(secondId, byName(there, "Reports").getId()).get(0).getName());
    }

    /** The file's bytes, as its signed URL serves them. */
    private static byte[] download(String fileId) throws Exception {
        String url = files().getSignedUrl(fileId, "VIEW_FILE").execute().body().getResponse();
        return files().downloadFromSignedUrl(url).execute().body().bytes();
    }

    @Test
    public void job49_copyFileAndFolderToMyDrive() throws Exception {
        openDocuments();
        String reports = serverFolder("Reports");
        serverFile("inside.txt", "in", reports);
        serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);

        // Each item goes through the My Drive folder picker, a different ChooseFolderActivity
        // class, and each copy ends when that picker finishes; no result is handed back to detail.
        for (String name : new String[]{"plan.txt", "Reports"}) {
            rowMenu(docs(), name, "Copy to My Drive");
            com.ralnozo.bondle.mydocument.ChooseFolderActivity choose = openedForResult(detail, com.ralnozo.bondle.mydocument.ChooseFolderActivity.class);
            ListView folders = choose.findViewById(android.R.id.list);
            waitFor("My Drive's folders", () -> folders.getAdapter() != null);
            bottom(choose, R.id.select_for_copy_here);
            waitFor("copied", choose::isFinishing);
        }
        // My Drive's root, the null folder, is then read through its own service.
        List<File> drive = RetrofitServiceFactory.getMyDocumentsService().findFilesAndFolders(null).execute().body();
        assertEquals("one", new String(RetrofitServiceFactory.getFileService().downloadFromSignedUrl(
                RetrofitServiceFactory.getMyDocumentsService().getSignedUrl(byName(drive, "plan.txt").getId(), "VIEW_FILE").execute().body().getResponse()).execute().body().string()));
        assertTrue(byName(drive, "Reports").isFolder());
    }

    @Test
    public void job50_downloadThroughTheDownloadManager() throws Exception {
        openDocuments();
        serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);
        rowMenu(docs(), "plan.txt", "Download");
        // The download counts as started once the app has recorded an id in downloadIdAndNameMap.
        waitFor("the download", () -> !BondleApp.downloadIdAndNameMap.isEmpty());
        long id = BondleApp.downloadIdAndNameMap.keySet().iterator().next();
        DownloadManager dm = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request queued with the system DownloadManager is read back through Robolectric's
        // shadows, and its URL is fetched directly to check the content.
        String url = shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
        assertEquals("one", new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string());

        // The completion broadcast is sent by hand with the same id, and the app answers with a
        // "plan.txt downloaded" toast.
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("plan.txt downloaded", ShadowToast.getTextOfLatestToast());
    }

    private ViewDocumentActivity openDetails(String name) {
        // Tapping a row opens a popup, and its Details item starts the viewer activity.
        tapRow(docs(), name);
        popup("Details");
        return next(ViewDocumentActivity.class);
    }

    @Test
    public void job51_viewImageInTheAppAndOtherTypesInAnotherApp() throws Exception {
        openDocuments();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 40x30 RGB image is encoded as PNG with ImageIO, so the server holds a valid
        // image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        serverFile("photo.png", png.toByteArray(), null);
        serverFile("report.pdf", "%PDF-1.4\n%%EOF\n", null);
        serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);

        ViewDocumentActivity pdf = openDetails("report.pdf");
        waitFor("the PDF viewer", () -> pdf.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof com.pspdfkit.ui.PdfUiFragment);
        // A PDF opens in the PDF fragment, and the relativeLayout view is hidden.
        assertEquals(View.GONE, pdf.findViewById(R.id.relativeLayout).getVisibility());

        ViewDocumentActivity photo = openDetails("photo.png");
        // An image shows in an ImageView holding a bitmap inside a LinearLayout.
        waitFor("the image in the viewer", () -> find(photo.getWindow().getDecorView(), android.widget.ImageView.class,
                v -> v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && v.getParent() instanceof android.widget.LinearLayout) != null);
        // The fragment container is also expected to hold a PdfUiFragment for the image.
        assertTrue(photo.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof com.pspdfkit.ui.PdfUiFragment);

        ViewDocumentActivity text = openDetails("plan.txt");
        Intent[] viewer = new Intent[1];
        // Started activities are drained on each poll until an ACTION_VIEW intent of type
        // text/plain appears.
        waitFor("another app asked to show it", () -> {
            for (Intent i; (i = shadowOf(text).getNextStartedActivity()) != null; )
                if (Intent.ACTION_VIEW.equals(i.getAction()) && "text/plain".equals(i.getType())) viewer[0] = i;
            return viewer[0] != null;
        });
        // The intent's data URI is opened through the content resolver and must give back the
        // file's bytes.
        try (java.io.InputStream in = text.getContentResolver().openInputStream(viewer[0].getData())) {
            assertEquals("one", new String(com.google.common.io.ByteStreams.toByteArray(in)));
        }
    }

    @Test
    public void folderGate_unpaidUserGetsTheUpgradeDialogAndNoFolderDelete() throws Exception {
        // With no plan features the user has no folder access, so Create folder shows the
        // subscription plan dialog instead of the name dialog.
        openDocuments();
        menu(detail, R.id.create_folder);
        assertTrue(dialogShows(detail.getString(R.string.subscription_plan_title)));
        dialog().dismiss();
        serverFolder("Reports");
        reloadUntil("Reports", true);
        // A folder made on the server is still listed, but its more menu offers no Delete.
        rowView(docs(), "Reports").findViewById(R.id.moreButton).performClick();
        idle();
        assertEquals(List.of("Rename", "Copy to another conversation", "Copy to My Drive", "Move"), popupTitles());
    }

    @Test
    public void emptyAndTakenNamesShowTheAppsMessagesAndSendNothing() throws Exception {
        openDocuments("create_folder");
        menu(detail, R.id.create_folder);
        // An empty folder name shows folder_name_must_not_be_empty, matched by substring anywhere
        // on screen.
        answer("");
        assertTrue(shows(detail, detail.getString(R.string.folder_name_must_not_be_empty)));
        serverFile("plan.txt", "p", null);
        serverFile("notes.txt", "n", null);
        reloadUntil("notes.txt", true);

        rowMenu(docs(), "plan.txt", "Rename");
        answer("");
        assertTrue(shows(detail, detail.getString(R.string.Document_must_not_be_empty)));
        rowMenu(docs(), "plan.txt", "Rename");
        // Renaming plan.txt to the taken name "notes" gives notes.txt, which brings the
        // document_name_exists message.
        answer("notes");
        waitFor("the app's message", () -> shows(detail, detail.getString(R.string.document_name_exists)));
        // A reload from the server shows both files unchanged and in their order.
        assertEquals(List.of("#", "Archive", "#", "plan.txt", "notes.txt"), names(listedAfterReload()));
    }

    private ListView listedAfterReload() {
        // This waits only for an adapter, not for a name, since the caller checks the whole list.
        fragment().setupDocuments();
        idle();
        waitFor("the reload", () -> docs().getAdapter() != null);
        return docs();
    }

    @Test
    public void uploadOverTwentyMegabytesOrDecliningTheNewRevisionSendsNothing() throws Exception {
        openDocuments();
        menu(detail, R.id.upload_document);
        // 21 * 1024 * 1024 = 22020096 bytes is over the upload limit, so the app's "big.bin is too
        // large" dialog appears and nothing is sent.
        pick(detail, picked("big.bin", "x".repeat(21 * 1024 * 1024)));
        later(1000);
        assertTrue(dialogShows("big.bin is too large"));
        serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);

        upload(picked("plan.txt", "two"), "");
        waitFor("the question", () -> dialogShows(detail.getString(R.string.file_matches_in_conversation)));
        // Declining the new-revision question leaves one file at revision 1.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        List<File> now = listed(conversationId, null);
        assertEquals(1, now.size());
        assertEquals(1, (int) now.get(0).getRevision());
    }

    @Test
    public void movingOntoATakenNameListsTheClash() throws Exception {
        openDocuments();
        String reports = serverFolder("Reports");
        // a.txt exists both inside Reports and at the root, so moving the root copy into Reports
        // clashes.
        serverFile("a.txt", "inside", reports);
        serverFile("a.txt", "outside", null);
        reloadUntil("a.txt", true);
        rowMenu(docs(), "a.txt", "Move");
        ChooseFolderActivity choose = openedForResult(detail, ChooseFolderActivity.class);
        ListView folders = choose.findViewById(android.R.id.list);
        waitFor("the folders", () -> folders.getAdapter() != null && row(folders, "Reports") >= 0);
        rowView(folders, "Reports").performClick();
        waitFor("inside Reports", () -> row(folders, "Reports") < 0);
        bottom(choose, R.id.move_here);
        waitFor("the clash", () -> dialogShows(detail.getString(R.string.move_file_exist)));
        // The clash dialog lists each clashing name as a "- NAME" line.
        assertTrue(message(dialog()).contains("- a.txt"));
        // The root a.txt still serves "outside", so the clash moved and overwrote nothing.
        assertEquals("outside", new String(download(byName(listed(conversationId, null), "a.txt").getId())));
    }

    /**
     * A supplier whose get may throw a checked exception.
     */
    interface Io<T> { T get() throws Exception; }

    /**
     * Any exception is rethrown wrapped in a RuntimeException, so service calls declaring
     * IOException can run inside waitFor lambdas.
     */
    static <T> T unchecked(Io<T> io) {
        try { return io.get(); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
