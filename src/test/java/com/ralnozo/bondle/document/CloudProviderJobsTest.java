/*
 * Checks the app's documents provider as the system picker reaches it, by querying and opening its
 * URIs through the ContentResolver rather than calling the provider directly. The signed-in test
 * uploads files with the My Documents service. It then walks the roots, a root's children, opening
 * a document, creating documents and the recent list, comparing what the provider returns with
 * what the service stores. The second test clears the signed-in user and expects no roots at all.
 */
package com.ralnozo.bondle.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The documents provider as the system file picker calls it, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class CloudProviderJobsTest extends AppRun {
    /**
     * The provider's authority; every DocumentsContract URI here is built from it.
     */
    private static final String AUTHORITY = "com.ralnozo.bondle.providers.documents";

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    @Test
    public void job72_bondleCloudProvider() throws Exception {
        signUpAndOpen(ConversationActivity.class);
        ContentResolver picker = RuntimeEnvironment.getApplication().getContentResolver();
        Uri rootsUri = DocumentsContract.buildRootsUri(AUTHORITY);
        // Signing up must have notified the roots URI, so observers of the roots are told to
        // reload them.
        assertTrue(shadowOf(picker).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(rootsUri)));
        RetrofitServiceFactory.getMyDocumentsService().addFileInMyDocuments(null, MultipartBody.Part.createFormData("file", "notes.txt",
                RequestBody.create("Drive notes".getBytes(StandardCharsets.UTF_8), MediaType.get("text/plain")))).execute();

        // The first root is the user's drive, titled Bondle with the signed-in e-mail as its
        // summary; its document id is the parent for the children and recent queries.
        Cursor roots = picker.query(rootsUri, null, (android.os.Bundle) null, null);
        assertTrue(roots.moveToFirst());
        assertEquals("Bondle", string(roots, Root.COLUMN_TITLE));
        assertEquals(email, string(roots, Root.COLUMN_SUMMARY));
        String drive = string(roots, Root.COLUMN_DOCUMENT_ID);
        Cursor children = picker.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, drive), null, (android.os.Bundle) null, null);
        // notes.txt, uploaded just before, is the first child, reported with its text/plain MIME
        // type.
        assertTrue(children.moveToFirst());
        assertEquals("notes.txt", string(children, Document.COLUMN_DISPLAY_NAME));
        assertEquals("text/plain", string(children, Document.COLUMN_MIME_TYPE));

        // open: the download fills the descriptor (under Robolectric a pipe is a file: read once it is written)
        ParcelFileDescriptor fd = picker.openFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, string(children, Document.COLUMN_DOCUMENT_ID)), "r");
        // A stat size above zero is the sign that the download has written into the descriptor.
        waitFor("the download", () -> fd.getStatSize() > 0);
        // AutoCloseInputStream closes the descriptor together with the stream.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            assertEquals("Drive notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // create: the file of that name in the app's external cache goes up to the folder browsed (My Drive)
        Files.write(new java.io.File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "made.txt").toPath(), "Made here".getBytes(StandardCharsets.UTF_8));
        // mydocuments is the document id used as the parent here; createDocument returns the new
        // document's URI, or null when creation fails.
        Uri made = DocumentsContract.createDocument(picker, DocumentsContract.buildDocumentUri(AUTHORITY, "mydocuments"), "text/plain", "made.txt");
        assertNotNull(made);
        // The upload is found on the backend by its name, and its id must be the document id
        // inside the returned URI.
        File up = RetrofitServiceFactory.getMyDocumentsService().findFilesAndFolders(null).execute().body().stream()
                .filter(f -> f.getName().equals("made.txt")).findFirst().get();
        assertEquals(up.getId(), DocumentsContract.getDocumentId(made));
        // with no file of that name in the cache, an empty file goes up
        assertNotNull(DocumentsContract.createDocument(picker, DocumentsContract.buildDocumentUri(AUTHORITY, "mydocuments"), "text/plain", "blank.txt"));

        // recent: at most five of the twelve files
        for (int i = 0; i < 9; i++) RetrofitServiceFactory.getMyDocumentsService().addFileInMyDocuments(null,
                MultipartBody.Part.createFormData("file", i + ".txt", RequestBody.create(new byte[0], MediaType.get("text/plain")))).execute();
        assertEquals(12, picker.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, drive), null, (android.os.Bundle) null, null).getCount());
        // The recent query on the same root returns five of them.
        assertEquals(5, picker.query(DocumentsContract.buildRecentDocumentsUri(AUTHORITY, drive), null, (android.os.Bundle) null, null).getCount());
    }

    @Test
    public void signedOutThePickerSeesNoRoot() {
        com.ralnozo.bondle.BondleApp.USER = null; // as in a new process where nobody has signed in
        Cursor roots = RuntimeEnvironment.getApplication().getContentResolver().query(DocumentsContract.buildRootsUri(AUTHORITY), null, (android.os.Bundle) null, null);
        // With no user, the roots query still returns a cursor, only an empty one.
        assertEquals(0, roots.getCount());
    }
}
