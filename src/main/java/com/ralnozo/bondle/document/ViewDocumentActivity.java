/*
 * Displays a single document, either from a conversation or from the user's own documents, chosen
 * by whether the launching intent carries a conversation id. Opening reads the intent extras and
 * looks for a local copy in the external cache under a name built by generateFileName. If there is
 * none, it asks the server for a signed URL and hands that URL to a background worker, then opens
 * the file when the worker succeeds. openFile then sends PDFs and most images to an embedded PDF
 * viewer fragment, and GIFs and every other type to an external app. The fields openFileInActivity
 * and openingFile tell onResume whether to refresh or to close after returning from an external
 * viewer. The options menu and the annotation check read a conversation held in a static field of
 * BondleApp, which loadConversation fills asynchronously.
 */
package com.ralnozo.bondle.document;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.SignedUrlResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.AdapterUtils;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.FileDownloadHelper_DownloadManager;
import com.ralnozo.bondle.utils.FileOptionsHelper;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.ralnozo.bondle.websocket.Event;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.orhanobut.logger.Logger;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfUiFragment;
import com.pspdfkit.ui.PdfUiFragmentBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewDocumentActivity extends BaseAppCompatActivity {
    private final static String TAG = ViewDocumentActivity.class.getSimpleName();
    Toolbar toolbar;
    /**
     * Comes first from the "archive" extra and is replaced by the server's value in
     * addFileNameFromFileDetails. When true, onPrepareOptionsMenu hides the editing items and
     * shows restore.
     */
    boolean isArchived;
    private String fileId, conversationId, folderId, fileName;
    /**
     * Holds -1 when the intent gives no revision. In that case the signed URL is requested without
     * a revision, and the cache name begins with "-1_".
     */
    private long revision;
    private FileDetails fileDetails;
    private boolean isConversationDocument;
    private CoordinatorLayout coordinatorLayout;
    private PdfUiFragment fragment;
    private BigImageView imageViewer;
    /**
     * Becomes true once the file is shown in the embedded viewer. onResume then reloads the viewer
     * and details instead of closing the screen.
     */
    private boolean openFileInActivity = false;
    /**
     * Set on every pause. When the file was not shown in this activity, the next onResume consumes
     * the flag and finishes, so returning from an external viewer closes this screen.
     */
    private boolean openingFile;
    private boolean allowAccessPermissionDialogOpened;
    /**
     * Chooses between building the viewer from a document URI or from an image URI. onResume also
     * re-adds the viewer only when this is true.
     */
    boolean isPdfFile = false;
    /**
     * Lowercase extensions, compared against the result of extension(). "gif" is in the list but
     * openFile routes it to an external viewer rather than the embedded one.
     */
    public static final String[] image_ext = new String[]{"png", "jpg", "gif", "bmp", "jpeg", "webp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The image loader is set up before setContentView inflates the layout that contains the
        // BigImageView.
        BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));

        setContentView(R.layout.activity_view_document);
        toolbar = findViewById(R.id.toolbar);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        imageViewer = findViewById(R.id.imageViewer);
        toolbar.setTitle(R.string.view_document_title);

        setSupportActionBar(toolbar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The document id is required: getFileDetails finishes the activity when it is null.
        this.fileId = getIntent().getStringExtra("document_id");
        // The default of -1 marks "no revision" for the signed URL requests and is also part of
        // the cache file name.
        this.revision = getIntent().getLongExtra("document_revision", -1);
        this.fileName = getIntent().getStringExtra("name");
        this.conversationId = getIntent().getStringExtra("conversation_id");
        this.folderId = getIntent().getStringExtra("folderId");
        this.isArchived = getIntent().getBooleanExtra("archive", false);
        // The presence of a conversation id alone selects conversation mode. That mode decides
        // which services, menus and chooser screens are used and how the cache name is built.
        isConversationDocument = (conversationId != null);
        // This is only a provisional title; addFileNameFromFileDetails replaces it with the
        // server's name once details arrive.
        toolbar.setTitle(fileName);

        // Starts resolving the local copy before any details request. In personal-document mode
        // the details are fetched later, by onResume, once the file is shown in this activity.
        getFileDetails(fileId);
        // The conversation is reloaded when none is cached, when the cached one is a different
        // conversation, or when it is the same one but has no features. Only a cached, matching
        // conversation with features is reused, because the menu and the annotation check read its
        // open state and features.
        if (isConversationDocument) {
            findViewById(R.id.fileDetailsContainer).setVisibility(View.VISIBLE);
            getFileInfoAndNotesCount(fileId);
            if (BondleApp.SELECTED_CONVERSATION == null) {
                loadConversation();
            } else if (conversationId.equalsIgnoreCase(BondleApp.SELECTED_CONVERSATION.getId())) {
                if (BondleApp.SELECTED_CONVERSATION.getFeatures() == null) {
                    loadConversation();
                }
            } else {
                loadConversation();
            }
        } else {
            findViewById(R.id.fileDetailsContainer).setVisibility(View.GONE);
        }
    }

    /**
     * currentFile stays null until openFile succeeds. In that case downloadDocument downloads from
     * the server instead of copying the local file.
     */
    void onDownloadClick() {
        downloadDocument(currentFile);
    }

    /**
     * Uses request code 10003, which onActivityResult does not handle, so this screen stays open
     * after the copy.
     */
    private void copy() {
        Intent intent = new Intent(this, CopyFileToConversationActivity.class);
        intent.putExtra("fileIdKey", this.fileId);
        intent.putExtra("fileNameKey", this.fileName);
        startActivityForResult(intent, 10003);
    }

    /**
     * The readable local copy currently on screen, set by openFile. While it is null, annotation
     * is refused and download goes through a signed URL.
     */
    File currentFile;

    /**
     * Without a local copy, the whole download is delegated to the helper with the id, name and
     * revision. With a local copy, the existing file is registered with the system DownloadManager
     * instead of being fetched again.
     */
    private void downloadDocument(File currentFile) {
        if (currentFile == null) {
            FileDownloadHelper_DownloadManager.getSignedUrlAndDownloadFile(getApplicationContext(),
                    fileId, fileName, (int) revision, isConversationDocument);
            return;
        }
        // The MIME type is detected from the file first and from the file name second. When both
        // are empty or null, an error toast is shown and nothing is registered.
        String mimetype = Utils.getMimeType(currentFile, getContentResolver());
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // If the DownloadManager service is unavailable, the method does nothing and shows no
        // message.
        if (dm != null) {
            if (mimetype == null || mimetype.isEmpty())
                mimetype = Utils.getMimeType(fileName);
            if (mimetype == null || mimetype.isEmpty()) {
                Toast.makeText(ViewDocumentActivity.this, getString(R.string.unable_to_download), Toast.LENGTH_LONG).show();
                Logger.e("unable to download file ,invalid mimetype " + fileName);
                return;
            } else dm.addCompletedDownload(fileName, fileName, true, mimetype, currentFile.getPath(), currentFile.length(),true);
        }
    }

    /**
     * Request 10005 comes from annotation, 30001 from restore and 10001 from move. For each,
     * RESULT_OK closes this screen. Cancelled results and the copy request 10003 leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10005) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 30001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Uses the conversation file service or the personal-documents service, depending on the mode.
     * A successful body updates folderId (later passed to rename and annotation), the header, the
     * title, the name and the archive flag, then rebuilds the menu so its visibility rules see the
     * new archive state. Errors, failures and empty bodies are ignored.
     */
    void getFileInfoAndNotesCount(String fileId) {
        Callback<FileDetails> callback = new Callback<FileDetails>() {
            @Override
            public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                if (response.isSuccessful()) {
                    FileDetails details = response.body();
                    if (details != null) {
                        folderId = details.getParentId();
                        // The header container is only visible in conversation mode; onCreate sets
                        // it to GONE otherwise.
                        if (isConversationDocument)
                            addFileDetailsToView(details);
                        addFileNameFromFileDetails(details);
                        // Forces onPrepareOptionsMenu to run again with the updated isArchived.
                        invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onFailure(Call<FileDetails> call, Throwable t) {

            }
        };
        if (isConversationDocument)
            RetrofitServiceFactory.getFileService().findFileDetails(fileId).enqueue(callback);
        else
            RetrofitServiceFactory.getMyDocumentsService().fileDetails(fileId).enqueue(callback);
    }

    void addFileNameFromFileDetails(FileDetails fileDetails) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(fileDetails.getName());
        // Later copy, rename, notes and download actions use this server name instead of the
        // intent's name.
        this.fileName = fileDetails.getName();
        isArchived = fileDetails.isArchive();
    }

    /**
     * Fills the creator avatar, name, last-modified date and comment button. It returns early if
     * the activity is finishing or destroyed, because the network callback can arrive after the
     * screen has closed.
     */
    void addFileDetailsToView(FileDetails fileDetails) {

        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Kept so viewFileNotes can pass the real archive state.
        this.fileDetails = fileDetails;
        CircleImageView avatarImageView = findViewById(R.id.avatar);
        CustomFontTextView createdByTextView = findViewById(R.id.tv_message_created_by);
        CustomFontTextView createdOn = findViewById(R.id.expanded_date);
        AdapterUtils.loadAvatar(getApplicationContext(), avatarImageView, fileDetails.getCreator().getAvatar());
        createdByTextView.setText(fileDetails.getCreator().getDisplayName());
        createdOn.setText(Utils.getDisplayDate(fileDetails.getLastModifiedDate()));
        AppCompatButton commentButton = findViewById(R.id.comments);
        int notesCount = fileDetails.getNoOfNotes();
        // Chooses the plural string only for counts above one. With 3 notes the button shows "3"
        // and the plural string; with 1 it shows "1" and the singular string; with 0 it shows the
        // singular string with no number.
        String comment = (notesCount > 1 ? getString(R.string.comments) : getString(R.string.comment));
        if (notesCount > 0)
            commentButton.setText(notesCount + " " + comment);
        else commentButton.setText(comment);
    }

    private void viewFileNotes() {
        String fileId = this.fileId;
        String fileName = this.fileName;

        Intent intent = new Intent(this, DocumentNoteActivity.class);
        intent.putExtra("document_id", fileId);
        intent.putExtra("name", fileName);
        intent.putExtra("from_file_preview", true);
        // Passes archived = true while details have not loaded yet (fileDetails is null). The real
        // value is passed after they arrive.
        intent.putExtra("archive", fileDetails == null || fileDetails.isArchive());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In conversation mode with no conversation loaded, this returns true with an empty menu.
        // loadConversation calls invalidateOptionsMenu on success, and the menu is inflated then.
        // Personal documents use their own menu resource at all times.
        if (isConversationDocument) {
            if (BondleApp.SELECTED_CONVERSATION == null)
                return true;
            getMenuInflater().inflate(R.menu.file_menu_inside_document_view, menu);
        } else {
            getMenuInflater().inflate(R.menu.mydocuments_doc_view_menu, menu);
        }
        Utils.enableMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items missing from the inflated resource come back null, hence the null checks. The
     * visibility changes are posted to the main looper, so they apply after this method has
     * returned and read the static conversation as it is at that time. They run whenever a
     * conversation is cached, even for personal documents.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem rename = menu.findItem(R.id.rename);
        final MenuItem download = menu.findItem(R.id.download);
        final MenuItem delete = menu.findItem(R.id.delete);
        final MenuItem restore = menu.findItem(R.id.restore);
        final MenuItem move = menu.findItem(R.id.move);
        final MenuItem copy = menu.findItem(R.id.copy);
        final MenuItem annotate = menu.findItem(R.id.annotate);
        if (BondleApp.SELECTED_CONVERSATION != null) {

            new Handler().post(() -> {
                // Example: an open conversation with an archived file leaves download and restore
                // visible and hides delete, rename, move, annotate and copy. If the file is not
                // archived, download, move, delete, rename, annotate and copy are visible and
                // restore is hidden.
                if (BondleApp.SELECTED_CONVERSATION.getOpen()) {
                    if (download != null)
                        download.setVisible(true);
                    if (rename != null)
                        rename.setVisible(false);
                    if (delete != null)
                        delete.setVisible(false);
                    if (restore != null)
                        restore.setVisible(false);
                    if (move != null)
                        move.setVisible(true);
                    if (delete != null)
                        delete.setVisible(true);
                    if (rename != null)
                        rename.setVisible(true);
                    if (isArchived) {
                        if (delete != null)
                            delete.setVisible(false);
                        if (annotate != null)
                            annotate.setVisible(false);
                        if (rename != null)
                            rename.setVisible(false);
                        if (move != null)
                            move.setVisible(false);
                        if (copy != null)
                            copy.setVisible(false);
                        if (restore != null)
                            restore.setVisible(true);
                    } else {
                        if (annotate != null)
                            annotate.setVisible(true);
                        if (move != null)
                            move.setVisible(true);
                        if (restore != null)
                            restore.setVisible(false);
                        if (copy != null)
                            copy.setVisible(true);
                    }
                } else {
                    // For a closed conversation, only download and copy are set visible; every
                    // other item keeps the state defined in its menu resource.
                    if (download != null)
                        download.setVisible(true);
                    if (copy != null)
                        copy.setVisible(true);
                }

            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void loadConversation() {
        // The result is stored app-wide in BondleApp.SELECTED_CONVERSATION, where other screens
        // can also read it. Failures are ignored, so in conversation mode the menu stays empty
        // until a later load succeeds.
        RetrofitServiceFactory.getConversationService()
                .findConversationById(conversationId).enqueue(new Callback<UIConversation>() {
            @Override
            public void onResponse(Call<UIConversation> call, Response<UIConversation> response) {
                if (response.isSuccessful()) {
                    BondleApp.SELECTED_CONVERSATION = response.body();
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(Call<UIConversation> call, Throwable t) {

            }
        });
    }

    /**
     * The back key closes the screen and is reported as handled; other keys keep their normal action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        // Both back paths, the key and the toolbar home button, go through onBackPressed, which
        // this class overrides to finish().
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.annotate) {
            checkAndOpenDocumentForAnnotation();
        } else if (item.getItemId() == R.id.download) {
            onDownloadClick();
        } else if (item.getItemId() == R.id.copy) {
            copy();
            return true;
        } else if (item.getItemId() == R.id.rename) {
            // After a successful rename, the callback fetches the details again so the title and
            // name show the new value.
            new FileOptionsHelper().renameDocument(fileName, fileId,
                    conversationId,
                    folderId,
                    () -> {
                        getFileInfoAndNotesCount(fileId);
                    }, null, this, coordinatorLayout);
        } else if (item.getItemId() == R.id.delete) {
            // After deletion, the callback closes the screen because the file no longer exists.
            new FileOptionsHelper().deleteDocument(fileId, fileName,
                    null, this, () -> {
                        finish();
                    }, isConversationDocument, coordinatorLayout);
        } else if (item.getItemId() == R.id.restore) {
            restoreDocument();
        } else if (item.getItemId() == R.id.move) {
            moveDocument();
        } else if (item.getItemId() == R.id.copyToConversation) {
            copyDocumentFromDriveToConversation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the same chooser as copy() but adds the isFromFolderToFolder flag. It uses the same
     * request code, 10003, so this screen stays open afterwards.
     */
    void copyDocumentFromDriveToConversation() {
        Intent intent = new Intent(this, CopyFileToConversationActivity.class);
        intent.putExtra("fileIdKey", this.fileId);
        intent.putExtra("fileNameKey", this.fileName);
        intent.putExtra("isFromFolderToFolder", true);

        startActivityForResult(intent, 10003);
    }

    /**
     * Opens the folder chooser that belongs to the document's area: the one in this package for
     * conversation files, the one in the mydocument package otherwise. The chooser receives a
     * one-element list under "selectedFiles", and on RESULT_OK (request 10001) this screen closes.
     */
    private void moveDocument() {
        ArrayList<String> mFileIds = new ArrayList<>();
        Intent intent;
        if (isConversationDocument)
            intent = new Intent(this, ChooseFolderActivity.class);
        else
            intent = new Intent(this, com.ralnozo.bondle.mydocument.ChooseFolderActivity.class);
        mFileIds.add(fileId);
        intent.putExtra("selectedFiles", mFileIds);

        startActivityForResult(intent, 10001);
    }

    /**
     * Always uses the conversation folder chooser with the restore flag set. On RESULT_OK (request
     * 30001) this screen closes.
     */
    private void restoreDocument() {
        Intent intent = new Intent(this, ChooseFolderActivity.class);
        ArrayList<String> mFileIds = new ArrayList<>();
        mFileIds.add(fileId);
        intent.putExtra("selectedFiles", mFileIds);
        intent.putExtra("restoreFilesKey", true);
        startActivityForResult(intent, 30001);
    }

    /**
     * The conversation's own annotation feature is checked first, but only in conversation mode
     * and only with features loaded. Otherwise the user's subscription decides. If no user is
     * cached yet, the profile is fetched, stored in the static field and in the credentials store,
     * and the same decision is made. The plan dialog's callback reruns this whole check. Profile
     * errors are only logged, with no message to the user.
     */
    public void checkAndOpenDocumentForAnnotation() {
        if (isConversationDocument &&
                BondleApp.SELECTED_CONVERSATION != null &&
                BondleApp.SELECTED_CONVERSATION.getFeatures() != null &&
                Utils.hasAnnotationsSubscriptionFeatureInConversation(BondleApp.SELECTED_CONVERSATION)) {
            openAnnotationScreen();
            return;
        }

        if (BondleApp.USER != null) {
            if (Utils.hasAnnotationsSubscriptionFeature()) {
                openAnnotationScreen();
            } else {
                BondleApp.showAnnotationSubscriptionPlanDialog(this, () -> checkAndOpenDocumentForAnnotation());
            }
        } else {
            RetrofitServiceFactory.getUserService().getUserProfile()
                    .enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    BondleApp.USER = response.body();
                                    BondleCredentialsManager.updateUser(getApplicationContext(), BondleApp.USER);
                                    if (Utils.hasAnnotationsSubscriptionFeature()) {
                                        openAnnotationScreen();
                                    } else {
                                        BondleApp.showAnnotationSubscriptionPlanDialog(ViewDocumentActivity.this, () -> checkAndOpenDocumentForAnnotation());
                                    }
                                }
                            } else
                                Logger.e("User", "Unable to get user profile");
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            Logger.e("User", "Unable to get user profile");
                        }
                    });
        }
    }

    /**
     * The annotation screen receives the local file path, so it cannot open before openFile has
     * set currentFile; a toast asks the user to wait instead. On RESULT_OK (request 10005) this
     * screen closes.
     */
    void openAnnotationScreen() {
        if (currentFile == null) {
            Toast.makeText(this, R.string.wait_document_is_loading, Toast.LENGTH_LONG).show();
            return;
        }
        Intent annotateDocumentIntent = new Intent(this, AnnotateDocumentActivity.class);
        annotateDocumentIntent.putExtra("document_id", fileId);
        annotateDocumentIntent.putExtra("folderId", folderId);
        annotateDocumentIntent.putExtra("name", fileName);
        annotateDocumentIntent.putExtra("conversation_id", conversationId);
        annotateDocumentIntent.putExtra("local_file_path", currentFile.getAbsolutePath());
        startActivityForResult(annotateDocumentIntent, 10005);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * On the first resume openingFile is still false, so the screen stays. If the file then goes
     * to an external app, the pause sets the flag and the return here finishes the activity. When
     * the file is shown in this activity, a resume instead reattaches the viewer and refreshes the
     * notes count and name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!openFileInActivity) {
            // Turns off the transition animation on this path.
            overridePendingTransition(0, 0);
            if (openingFile) {
                openingFile = false;
                finish();
            }
        } else {
            if (currentFile != null && isPdfFile) {
                // addPdfToView reuses a fragment already in the container, so this only rebuilds
                // the viewer if the fragment is gone.
                addPdfToView(currentFile);
            }
            getFileInfoAndNotesCount(fileId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, including pauses caused by this screen's own activities. It only has
        // an effect in onResume's branch for files that are not shown in this activity.
        openingFile = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void openComments(View v) {
        viewFileNotes();
    }


    /**
     * Despite its name, this method finds or fetches the local copy rather than the details. A
     * cache file is only looked for when a name is known. Example: conversation "c1", revision 3,
     * file "f9", name "a.pdf" gives "c1_3_f9_a.pdf". A missing id closes the screen before
     * anything else. A cached copy is opened after a 1000 ms delay; with no cached copy the file
     * is downloaded.
     */
    private void getFileDetails(final String fileId) {
        File cacheFile = null;
        if (fileName != null) {
            String fName = generateFileName();
            cacheFile = new File(getExternalCacheDir(), fName);
        }

        if (fileId == null) {
            finish();
            return;
        }
        if (cacheFile != null && cacheFile.exists()) {
            final File finalCacheFile = cacheFile;
            new Handler().postDelayed(() -> {
                openFile(finalCacheFile);
            }, 1000);
        } else downloadConversationDocument(fileId, isConversationDocument);
    }

    /**
     * Serves both modes despite its name; the parameter shadows the field of the same name. Four
     * requests are possible, from the mode and whether a revision was given; the revision is
     * narrowed to int. A body is handed to the worker. An empty body, an HTTP error body (a
     * failure to read it falls back to the exception message) and a network failure each show an
     * error instead.
     */
    private void downloadConversationDocument(String documentId, boolean isConversationDocument) {
        Callback<SignedUrlResponse> conversationCallback = new Callback<SignedUrlResponse>() {
            @Override
            public void onResponse(Call<SignedUrlResponse> call, Response<SignedUrlResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        downloadFileFromSignedUrl(response.body());
                    } else {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_downlaoding_document));
                    }
                } else {
                    try {
                        Utils.handleError(ViewDocumentActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_downlaoding_document) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<SignedUrlResponse> call, Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_downlaoding_document) + t.getMessage());
            }
        };
        if (isConversationDocument) {
            if (revision != -1)
                RetrofitServiceFactory.getFileService().getSignedUrl(documentId, (int) revision,
                        "VIEW_FILE").enqueue(conversationCallback);
            else
                RetrofitServiceFactory.getFileService().getSignedUrl(documentId, "VIEW_FILE")
                        .enqueue(conversationCallback);

        } else if (revision != -1) {
            RetrofitServiceFactory.getMyDocumentsService().getSignedUrl(documentId, (int) revision, "VIEW_FILE").enqueue(conversationCallback);
        } else {
            RetrofitServiceFactory.getMyDocumentsService().getSignedUrl(documentId, "VIEW_FILE").enqueue(conversationCallback);
        }
    }

    /**
     * The same name is used for the cache lookup and for the worker's output, so a finished
     * download is found again on the next visit. Because the revision is part of the name, each
     * revision is cached separately.
     */
    String generateFileName() {
        if (isConversationDocument)
            return conversationId + "_" + revision + "_" + fileId + "_" + fileName;
        else return revision + "_" + fileId + "_" + fileName;
    }

    /**
     * The worker gets the signed URL and the target file name as input. The observer is bound to
     * this activity's lifecycle. On SUCCEEDED it opens the file with that generated name from the
     * external cache directory; on FAILED it shows the worker's "error" output; other states are
     * ignored.
     */
    private void downloadFileFromSignedUrl(SignedUrlResponse signedUrlResponse) {
        String signedUrl = signedUrlResponse.getResponse();
        androidx.work.Data.Builder builder = new androidx.work.Data.Builder();
        builder.putString("signed_url", signedUrl);
        builder.putString("file_name", generateFileName());

        OneTimeWorkRequest onetimeRequest =
                new OneTimeWorkRequest.Builder(DownloadFileWorker.class)
                        .setInputData(builder.build())
                        .build();
        WorkManager.getInstance(this).enqueue(onetimeRequest);
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(onetimeRequest.getId())
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            openFile(new File(getExternalCacheDir(), generateFileName()));
                        } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                            Data output = workInfo.getOutputData();
                            Utils.showLongErrorMessage(coordinatorLayout, output.getString("error"));
                        }
                    }
                });
    }

    /**
     * "Install" maps spreadsheet, presentation and word-processing MIME types, old and new
     * formats, to a store listing for a matching app. The store app's own scheme is tried first,
     * falling back to the web page when no app handles it. Any other or null type only shows a
     * message. "No" closes both the dialog and this screen.
     */
    private void showRecommendedAppDialog(String mimeType) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_supported_application_found))
                .setMessage(getString(R.string.no_application_found_description))
                .setPositiveButton(getString(R.string.install), (dialog, which) -> {
                    if (mimeType != null) {
                        switch (mimeType) {
                            case "application/vnd.ms-excel":
                            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.microsoft.office.excel")));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.microsoft.office.excel")));
                                }
                                break;
                            case "application/vnd.ms-powerpoint":
                            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.microsoft.office.powerpoint")));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.microsoft.office.powerpoint")));
                                }
                                break;
                            case "application/msword":
                            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.microsoft.office.word")));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.microsoft.office.word")));
                                }
                                break;
                            default:
                                dialog.dismiss();
                                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.no_application_found_description));
                                break;
                        }
                    } else {
                        dialog.dismiss();
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.unable_to_detect_filetype));
                    }
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Tries to launch a viewer three ways, each with read permission granted. The first uses a
     * FileProvider content URI. If getUriForFile throws IllegalArgumentException, as it does for a
     * file outside the provider's configured paths, a plain file URI is used. Any other exception
     * makes the media scanner index the file and use the URI it returns. Whenever no app can
     * handle the intent, the recommended-app dialog is shown.
     */
    private void openFileWith(File file) {
        Intent quickView = new Intent(Intent.ACTION_VIEW);
        String fileMimeType = Utils.getMimeType(file, getContentResolver());
        Logger.d("MimeType: " + fileMimeType);
        try {
            Uri fileUri = FileProvider.getUriForFile(this, "com.ralnozo.bondle.providers.file.provider", file);
            quickView.setDataAndType(fileUri, fileMimeType);
            quickView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(quickView);
            } catch (ActivityNotFoundException despair) {
                showRecommendedAppDialog(fileMimeType);
            }
        } catch (Exception despair) {
            if (despair instanceof IllegalArgumentException) {
                quickView.setDataAndType(Uri.fromFile(file), fileMimeType);
                quickView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(quickView);
                } catch (ActivityNotFoundException ex) {
                    showRecommendedAppDialog(fileMimeType);
                }
            } else {
                MediaScannerConnection
                        .scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, (s, uri) -> {
                            quickView.setDataAndType(uri, fileMimeType);
                            quickView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(quickView);
                            } catch (ActivityNotFoundException ex) {
                                showRecommendedAppDialog(fileMimeType);
                            }
                        });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs from start to stop, so events are handled only while the screen is
        // visible. The calls are kept paired because EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only the first event in the batch is checked: if its file id
     * matches this document, the details are fetched again to refresh the notes count, name and
     * archive state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent webSocketEvent) {
        if (webSocketEvent.getEvents() != null && webSocketEvent.getEvents().size() > 0) {
            if (((Event) webSocketEvent.getEvents().get(0)).getFileId() != null && ((Event) webSocketEvent.getEvents().get(0)).getFileId().contentEquals(this.fileId)) {
                getFileInfoAndNotesCount(fileId);
            }
        }
    }

    /**
     * A file that is null or missing closes the screen, as does one that cannot be made readable,
     * after an error. currentFile is set before routing so that download and annotation use this
     * copy. The extension decides the route: "pdf" goes to the embedded viewer, non-GIF images to
     * the viewer's image mode, GIFs to a quick-view intent, and anything else to openFileWith.
     */
    private void openFile(File file) {
        if (isDestroyed() || isFinishing())
            return;
        if (file == null) {
            finish();
        } else {
            if (!file.exists()) {
                finish();
                return;
            }
            if (!file.setReadable(true)) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.cant_read_file));
                finish();
                return;
            }
            currentFile = file;
            String ext = extension(file.getName());
            String fileMimeType = Utils.getMimeType(file, getContentResolver());
            if ("pdf".equals(ext)) {
                // addPdfToView catches failures of its own fragment transaction, so this catch
                // only sees errors thrown while building the fragment, such as from getUriForFile.
                // In that case openFileInActivity stays false and quick view is tried, then
                // openFileWith if no viewer exists.
                try {
                    isPdfFile = true;
                    addPdfToView(file);
                    openFileInActivity = true;
                } catch (Exception despair) {
                    if (isDestroyed() || isFinishing())
                        return;
                    try {
                        Intent quickView = new Intent(Intent.ACTION_QUICK_VIEW);
                        Uri fileUri = FileProvider.getUriForFile(this, "com.ralnozo.bondle.providers.file.provider", file);
                        quickView.setDataAndType(fileUri, "application/pdf");
                        quickView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(quickView);
                    } catch (ActivityNotFoundException noViewer) {
                        openFileWith(file);
                    } catch (Exception ignore) {
                        showRecommendedAppDialog(fileMimeType);
                    }
                }
                // Hidden for PDFs whichever way the file ends up being shown.
                findViewById(R.id.relativeLayout).setVisibility(View.GONE);
            } else {
                if (Arrays.asList(image_ext).contains(ext)) {
                    if ("gif".equals(ext)) {
                        // GIFs are handed to an external viewer
                        Intent quickView = new Intent(Intent.ACTION_QUICK_VIEW);
                        Logger.d("MimeType: " + fileMimeType);
                        try {
                            Uri fileUri = FileProvider.getUriForFile(this, "com.ralnozo.bondle.providers.file.provider", file);
                            quickView.setDataAndType(fileUri, fileMimeType);
                            quickView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(quickView);
                            } catch (ActivityNotFoundException noViewer) {
                                showRecommendedAppDialog(fileMimeType);
                            }
                        } catch (Exception despair) {
                            showRecommendedAppDialog(fileMimeType);
                        }
                    } else {
                        // isPdfFile is still false here, so addPdfToView builds the viewer from an
                        // image URI.
                        addPdfToView(file);
                        openFileInActivity = true;
                    }
                } else {
                    // openFileInActivity stays false on this path, so coming back from the
                    // external app closes this screen.
                    openFileWith(file);
                }
            }
        }
    }

    /**
     * Creates the viewer only when the container holds no fragment, so later calls reuse the
     * existing one and ignore the new configuration. The configuration makes the viewer read-only,
     * with no editor, bookmarks, forms, annotation editing or settings, and pages fit to the
     * screen and scrolling horizontally without breaks.
     */
    void addPdfToView(File file) {
        fragment = (PdfUiFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);

        PdfActivityConfiguration.Builder configBuilder = new PdfActivityConfiguration.Builder(this)
                .disableDocumentEditor()
                .disableBookmarkEditing()
                .disableBookmarkList()
                .disableDocumentInfoView()
                .disableBookmarkEditing()
                .disableFormEditing()
                .hideSettingsMenu()
                .title("")
                .hideDocumentTitleOverlay()
                .fitMode(PageFitMode.FIT_TO_SCREEN)
                .scrollDirection(PageScrollDirection.HORIZONTAL)
                .scrollMode(PageScrollMode.CONTINUOUS);

        configBuilder.disableAnnotationEditing().disableAnnotationList();
        PdfActivityConfiguration config = configBuilder.build();
        if (fragment == null) {
            // Images are shown through the PDF viewer as well
            if (isPdfFile) {
                fragment = PdfUiFragmentBuilder.fromUri(this, FileProvider.getUriForFile(this, "com.ralnozo.bondle.providers.file.provider", file))
                        .configuration(config)
                        .build();
            } else {
                fragment = PdfUiFragmentBuilder.fromImageUri(this, FileProvider.getUriForFile(this, "com.ralnozo.bondle.providers.file.provider", file))
                        .configuration(config)
                        .build();
            }

            try {
                // State loss is allowed so the commit cannot throw after the state is saved.
                // Pending transactions run immediately so getPdfFragment can return the inner
                // fragment just below. Errors here are printed and otherwise ignored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            if (fragment.getPdfFragment() != null) {
                fragment.getPdfFragment().addDocumentListener(new DocumentListener() {

                    @Override
                    public void onDocumentLoadFailed(@NonNull Throwable exception) {
                        // If the viewer cannot load the file, it is offered to an external app
                        // instead.
                        openFileWith(file);
                    }

                    @Override
                    public void onDocumentLoaded(@NonNull PdfDocument document) {
                        Log.e("s", "E");
                    }

                    @Override
                    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {
                        Log.e("s", "E");
                    }
                });
            }
        }
    }

    /**
     * Returns the lowercased text after the last dot, or "" when there is no dot or the only dot
     * is the first character. Examples: "Report.Final.PDF" gives "pdf", ".hidden" gives "",
     * "notes" gives "".
     */
    private static String extension(String url) {
        int i = url.lastIndexOf(".");
        return i > 0 ? url.substring(i + 1).toLowerCase() : "";
    }

}
