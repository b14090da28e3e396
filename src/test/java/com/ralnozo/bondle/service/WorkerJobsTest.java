/*
 * Tests the background workers for uploading and downloading documents through the screens that
 * use them, checking the results on the server, in toasts and in started intents. pick answers the
 * system file picker the screen opened with a content uri, and upload fills in and confirms the
 * comment dialog that follows; together they drive every upload. The download tests cover viewing
 * through a cached copy, handing a signed address to the system download manager and the
 * completion broadcast that follows. The last tests check upload rules (new version on a repeated
 * name, a size limit) and the error text the download worker reports on failure.
 */
package com.ralnozo.bondle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.work.WorkManager;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.model.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkerJobsTest extends JobsBase {

    /** Picks a file through the system picker the screen opened, as a content uri of another app's provider. */
    private static void pick(Activity screen, String name, String text) throws Exception {
        // The file is written to the app's cache dir first, since FileProvider can only hand out
        // uris for files it can map.
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(screen, "com.ralnozo.bondle.providers.file.provider", f);
        // Requires that the screen has just started an OPEN_DOCUMENT activity for result; if it
        // has not, the lookup returns null and this line throws.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picked uri goes back as the result intent's data, as a picker returns it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        later(1000); // the screen reads it 1 s later
    }

    /** Answers the screen's upload dialog with a comment; returns that dialog. */
    private static AlertDialog upload(String comment) {
        // Assumes the latest dialog is the upload dialog holding an EditText with id edittext for
        // the comment.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(comment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void job70_uploadFileWorker() throws Exception {
        ConversationDetailActivity detail = documentsTab();
        shadowOf(detail).clickMenuItem(R.id.upload_document);
        pick(detail, "minutes.txt", "Minutes of the meeting");
        upload("For the record");
        waitFor("the uploaded file", () -> shown(detail.getWindow().getDecorView()).contains("minutes.txt"));
        assertEquals("minutes.txt uploaded", ShadowToast.getTextOfLatestToast());
        // through WorkManager set up by the app's own Configuration.Provider (errors only)
        assertEquals(Log.ERROR, androidx.work.impl.WorkManagerImpl.getInstance(detail).getConfiguration().getMinimumLoggingLevel());
        List<File> listed = RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(demoId(), null).execute().body();
        assertTrue(listed.stream().anyMatch(f -> f.getName().equals("minutes.txt")));
    }

    @Test
    public void job71_downloadFileWorker() throws Exception {
        ConversationDetailActivity detail = documentsTab();
        clickRow(added(detail, "report.txt", "Quarterly numbers"), "report.txt", 0);
        choose("Details");
        ViewDocumentActivity view = next(ViewDocumentActivity.class);
        // the worker saves it in the external cache; the screen hands that copy to a viewer app
        Intent[] viewer = new Intent[1];
        // The one-element array lets the lambda store the intent it finds. Each poll takes the
        // next started activity and stops only on an ACTION_VIEW one.
        waitFor("the viewer", () -> (viewer[0] = shadowOf(view).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        // Reading through the content resolver proves the viewer's uri is readable and holds the
        // downloaded text.
        try (java.io.InputStream in = view.getContentResolver().openInputStream(viewer[0].getData())) {
            assertEquals("Quarterly numbers", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The saved copy's name keeps the original name after an underscore, for example
        // "…_report.txt".
        assertTrue(viewer[0].getData().getPath().endsWith("_report.txt"));
    }

    @Test
    public void job73_downloadCompleteReceivers() throws Exception {
        ConversationDetailActivity detail = documentsTab();
        clickRow(added(detail, "agenda.txt", "Items"), "agenda.txt", R.id.moreButton);
        choose("Download");
        // the host's download manager fetches the signed address (it needs no app header), then reports completion
        android.app.DownloadManager dm = (android.app.DownloadManager) detail.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        waitFor("the download request", () -> shadowOf(dm).getRequestCount() == 1);
        // The app records each download id with its file name in downloadIdAndNameMap; the entry
        // for "agenda.txt" gives the id the request was made under.
        long id = com.ralnozo.bondle.BondleApp.downloadIdAndNameMap.entrySet().stream().filter(e -> e.getValue().equals("agenda.txt")).findFirst().get().getKey();
        // The request's uri is fetched with a plain OkHttp client and no app headers, showing the
        // signed address works on its own.
        try (okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString()).build()).execute()) {
            assertEquals("Items", got.body().string());
        }
        // Toasts are cleared so the count below reflects only the broadcasts that follow.
        ShadowToast.reset();
        // id + 1000 is not in the app's map, so the broadcast stands for another app's download
        // and must show no toast.
        detail.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id + 1000));
        idle();
        assertEquals(0, ShadowToast.shownToastCount()); // another app's download
        detail.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("agenda.txt downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadRules() throws Exception {
        ConversationDetailActivity detail = documentsTab();
        shadowOf(detail).clickMenuItem(R.id.upload_document);
        pick(detail, "plan.txt", "first");
        // An empty comment is accepted and the upload goes ahead.
        upload("");
        waitFor("the first upload", () -> "plan.txt uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // the same name again: once confirmed, it becomes the file's next version
        ShadowToast.reset();
        shadowOf(detail).clickMenuItem(R.id.upload_document);
        pick(detail, "plan.txt", "second");
        // The dialog just confirmed is kept so the wait below can tell when a different one, the
        // name question, appears.
        AlertDialog asked = upload("");
        waitFor("the question", () -> ShadowDialog.getLatestDialog() != asked);
        AlertDialog same = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown(same.getWindow().getDecorView()).contains("A file with this name already exists"));
        same.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the second upload", () -> "plan.txt uploaded".equals(ShadowToast.getTextOfLatestToast()));
        File plan = RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(demoId(), null).execute().body().stream()
                .filter(f -> f.getName().equals("plan.txt")).findFirst().get();
        // Confirming the repeat upload raises the file's revision from 1 to 2.
        assertEquals(Integer.valueOf(2), plan.getRevision());

        // over 20 MB: the app's own message and no upload
        shadowOf(detail).clickMenuItem(R.id.upload_document);
        // 21 × 1024 × 1024 = 22 020 096 'x' characters, one UTF-8 byte each, which is above 20 ×
        // 1024 × 1024 = 20 971 520 bytes.
        pick(detail, "big.txt", new String(new char[21 * 1024 * 1024]).replace('\0', 'x'));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("big.txt is too large"));
    }

    /**
     * get() blocks on WorkManager's future; its checked exceptions are wrapped so this can be
     * called inside lambdas.
     */
    private static androidx.work.WorkInfo info(WorkManager work, androidx.work.WorkRequest r) {
        try {
            return work.getWorkInfoById(r.getId()).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Each failure of the download worker carries its text under "error". */
    @Test
    public void downloadWorkerRules() throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Parallel arrays: inputs[k] holds the signed_url and file_name given to run k, errors[k]
        // the text that run must report.
        String[][] inputs = {{"http://localhost/", null},
                {com.ralnozo.bondle.backend.Main.url() + "/blob/none/1?t=x", "a.txt"}};
        String[] errors = {"Invalid Data", "Error: Link expired"};
        for (int k = 0; k < inputs.length; k++) {
            androidx.work.OneTimeWorkRequest r = new androidx.work.OneTimeWorkRequest.Builder(com.ralnozo.bondle.document.DownloadFileWorker.class)
                    .setInputData(new androidx.work.Data.Builder().putString("signed_url", inputs[k][0]).putString("file_name", inputs[k][1]).build()).build();
            work.enqueue(r);
            // isFinished is true for any terminal state, so the wait ends on failure too and the
            // next line checks it is FAILED.
            waitFor("the worker", () -> info(work, r).getState().isFinished());
            assertEquals(androidx.work.WorkInfo.State.FAILED, info(work, r).getState());
            assertEquals(errors[k], info(work, r).getOutputData().getString("error"));
        }
    }
}
