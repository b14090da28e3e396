/*
 * Receives files that another app shares with ACTION_SEND or ACTION_SEND_MULTIPLE and uploads them
 * either into a conversation or into the user's my-documents store, depending on the destination
 * switch; shared plain text is handed to ShareTextToConversationActivity instead. onCreate checks
 * for a login, stores the shared URI or URI list, and starts async loads of conversations and
 * folders that fill the spinner, the folder button label and folderId. Pressing save reads each
 * file fully into memory, applies size limits, and asks the server whether a file with that name
 * already exists. If one exists, the user is asked whether to overwrite; the answer picks an
 * update or an add multipart call. Multiple files go through fileUploadQueue one at a time,
 * guarded by uploadInProgress, and each success callback starts the next file or finishes the
 * activity when the queue is empty.
 */
package com.ralnozo.bondle.document;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.canelmas.let.DeniedPermission;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.conversation.ShareTextToConversationActivity;
import com.ralnozo.bondle.databinding.ActivitySaveToBondleBinding;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.security.LoginActivity;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.FileService;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Constants;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.Utils;
import com.google.common.io.ByteStreams;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the runtime-permission callbacks: a rationale request is retried at once, and a
 * denial is reported in a snackbar-style message on the coordinator layout.
 */
public class SaveFileToBondleActivity extends BaseAppCompatActivity implements RuntimePermissionListener {

    ActivitySaveToBondleBinding binding;
    ConversationService conversationService;
    /**
     * Accepted conversations keyed by id, filled by populateConversations; the map is created only
     * once and later responses add to it.
     */
    Map<String, UIConversation> conversations;
    FileService fileService;
    MyDocumentsService myDocumentsService;
    /**
     * Folder entries from the my-documents listing, keyed by id and filled by
     * populateMyDriveFolders.
     */
    Map<String, File> folders;
    /**
     * Asks the content provider for the display-name column only; getFileName reads column
     * DISPLAY_NAME from the first row of this projection.
     */
    private final String[] projection = new String[] { OpenableColumns.DISPLAY_NAME };
    /**
     * Set by saveUri for a single shared file; save() takes the single-file path only when this is
     * non-null.
     */
    private Uri uri;
    /**
     * Set by saveUris for a multiple share; save() feeds it to handleMultipleFile, which copies it
     * into fileUploadQueue.
     */
    private ArrayList<Uri> uris;
    /**
     * Destination folder id for whichever destination is active; null means the home folder of
     * that destination, and sendUploadRequest and sendMyDriveUploadRequest then omit the folder
     * part. It is reset when the switch flips, set from a chooser result, and set by
     * populateConversationFolders while the conversation destination is on.
     */
    private String folderId = null;
    /**
     * Id of the conversation that findByName, the folder listing and the upload form use; set from
     * the first conversation in the list and again on each spinner selection.
     */
    private String currentConversationId;
    /**
     * Replaced by a new map on each populateConversationFolders call, because its emptiness is
     * used to detect the first folder in a response.
     */
    private Map<String, File> conversationFolders;
    /**
     * Created only in the logged-in branch of onCreate; queued uploads take URIs from its head one
     * at a time.
     */
    private Queue<Uri> fileUploadQueue;
    /**
     * True only for ACTION_SEND_MULTIPLE; sendMyDriveUploadRequest uses it to decide between
     * finishing after one file and moving on to the next queued file.
     */
    private boolean multipleFiles = false;
    /**
     * Set when a queued file is polled and cleared when its upload finishes, fails, is declined or
     * cancelled, or is stopped by the size limit. While it is true, uploadFilesToConversation and
     * uploadFilesToMyDrive return without doing anything.
     */
    private boolean uploadInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding is inflated and the three listeners are attached before the login check, so
        // they exist even when the activity closes at once.
        super.onCreate(savedInstanceState);
        binding = ActivitySaveToBondleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.destinationSwitch.setOnCheckedChangeListener(this::destinationSwitchChanged);
        binding.conversationFolderButton.setOnClickListener(this::conversationFolderButtonPressed);
        binding.myDriveFolderButton.setOnClickListener(this::myDriveFolderButtonPressed);

        // A null id token is taken as logged out: the user is sent to LoginActivity and this
        // activity finishes. Execution still falls through to the BondleApp.USER assignment at the
        // end of onCreate.
        if (BondleCredentialsManager.getCredentials(this).getIdToken() == null) { //user is not logged in
            Toast.makeText(this, getString(R.string.please_log_in_before_copy_file_into_bondle), Toast.LENGTH_LONG).show();
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // The queue exists before any upload path runs; sendUploadRequest and the queued
            // upload methods read it.
            fileUploadQueue = new LinkedList<>();

            // Only a send with a non-null MIME type is handled; a null type falls through to the
            // final else and closes the activity.
            if (Intent.ACTION_SEND.equals(action) && type != null) { //handle single share file to Bondle
                // Plain text is not uploaded as a file. The EXTRA_TEXT string is forwarded under
                // the "message" key, and the return skips the remaining setup, including the
                // BondleApp.USER assignment.
                if ("text/plain".equalsIgnoreCase(type)) {
                    String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                    Intent shareIntent = new Intent(getApplicationContext(), ShareTextToConversationActivity.class);
                    shareIntent.putExtra("message", message);
                    startActivity(shareIntent);
                    this.finish();
                    return;
                }
                // A single share shows an editable name field. uploadFileToMyDrive sends the text
                // of this field as the stored name, so editing it renames the file in my
                // documents, while conversation uploads use the provider's name.
                binding.documentNameEditText.setVisibility(View.VISIBLE);
                binding.documentNamesTextView.setVisibility(View.GONE);
                populateDocumentInfo(intent);
                saveUri(intent);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) { //handle multiple files share to Bondle
                // Several files show a read-only, newline-separated list of names instead of the
                // editable field.
                multipleFiles = true;
                binding.documentNameEditText.setVisibility(View.GONE);
                binding.documentNamesTextView.setVisibility(View.VISIBLE);
                populateDocumentInfos(intent);
                saveUris(intent);
            } else {
                // finish() only schedules the close, so the service lookups and listing requests
                // below still run for an unsupported action.
                this.finish();
            }
            fileService = RetrofitServiceFactory.getFileService();
            conversationService = RetrofitServiceFactory.getConversationService();
            myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();

            // Both listings are asynchronous, and their Retrofit callbacks update views on the
            // main thread after the response arrives.
            populateConversations();
            populateMyDriveFolders();

            binding.conversationSpinner.setTitle(getString(R.string.select_conversation));
            binding.conversationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected item is read from the spinner rather than by position, then
                    // folders are reloaded for the new conversation, which can also change
                    // folderId.
                    final UIConversation conversation = (UIConversation) binding.conversationSpinner.getSelectedItem();
                    currentConversationId = conversation.getId();
                    populateConversationFolders();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //save and cancel buttons
            final Toolbar toolbarBottom = (Toolbar) findViewById(R.id.toolbar_bottom);
            // Bottom toolbar menu: save starts the upload for whatever URIs were stored, cancel
            // closes the activity, and every click is reported as handled.
            toolbarBottom.setOnMenuItemClickListener(item -> {
                final int id = item.getItemId();
                if (id == R.id.save) {
                    save();
                } else if (id == R.id.cancel) {
                    finish();
                }
                return true;
            });
            toolbarBottom.inflateMenu(R.menu.save_toolbar_menu);
        }
        // Cached user details are written to a static field after either branch of the login
        // check; the text-share early return skips this line.
        BondleApp.USER = BondleCredentialsManager.getUserDetails(this);
    }


    /**
     * onCreate sets at most one of uri and uris for a given intent, so one of these calls normally
     * does the work.
     */
    private void save() {
        if (uri != null) {
            handleFile(uri);
        }
        if (uris != null) {
            handleMultipleFile(uris);
        }
    }

    /**
     * The checked position means conversation and unchecked means my documents. Clearing folderId
     * stops a folder picked for one destination from being sent to the other. The conversation
     * branch reloads folders, which may preselect the first folder again, and the my-documents
     * branch resets the label to the home folder.
     */
    public void destinationSwitchChanged(CompoundButton switchView, boolean isChecked) {
        folderId = null;
        if (isChecked) { //save to Bondle conversation
            binding.uploadToMyDriveLayout.setVisibility(View.GONE);
            binding.uploadToConversationLayout.setVisibility(View.VISIBLE);
            populateConversationFolders();
        } else { //save to my drive
            binding.uploadToMyDriveLayout.setVisibility(View.VISIBLE);
            binding.uploadToConversationLayout.setVisibility(View.GONE);
            binding.myDriveFolderButton.setText(R.string.select_home_folder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both folder choosers use request code 10002 and return RESULT_OK when a folder is chosen.
        // The chosen folder comes back through the BondleApp static fields, not the result intent.
        // The switch position at return time decides which button label is updated.
        if (requestCode == 10002 && resultCode == RESULT_OK) { //folder chosen
            // The chooser activities pass the folder through BondleApp.SELECTED_FOLDER and
            // SELECTED_FOLDER_NAME, so folderId takes whatever value those static fields hold when
            // the result arrives.
            folderId = BondleApp.SELECTED_FOLDER;
            final String folderName = BondleApp.SELECTED_FOLDER_NAME;
            if (binding.destinationSwitch.isChecked()) {
                updateConversationFolder(folderName);
            } else {
                updateFolder(folderName);
            }
        }
    }

    /**
     * Only the button label changes here; the folder id was already copied into folderId by
     * onActivityResult.
     */
    private void updateConversationFolder(String folderName) {
        binding.conversationFolderButton.setText(folderName);
    }

    private void updateFolder(String folderName) {
        binding.myDriveFolderButton.setText(folderName);
    }

    @Override
    public void onShowPermissionRationale(List<String> list, RuntimePermissionRequest runtimePermissionRequest) {
        // Retries the permission request at once, without showing any rationale to the user.
        runtimePermissionRequest.retry();
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> list) {
        // Builds one line per denied permission. If any permission has "never ask again" checked,
        // the closing hint points to the settings; for example, two denials where one is permanent
        // list both names and then the settings text.
        StringBuilder permissionsList = new StringBuilder();
        boolean showSettings = false;
        for (DeniedPermission deniedPermission : list) {
            permissionsList.append(deniedPermission.getPermission());
            permissionsList.append("\n");
            if (deniedPermission.isNeverAskAgainChecked()) {
                showSettings = true;
            }
        }
        permissionsList.append("\n").append(showSettings ? getString(R.string.request_all_needed_permissions_in_settings) : getString(R.string.request_all_needed_permissions));
        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.permission_denied) + ":\n" + permissionsList.toString());
    }

    /**
     * Returns the provider's display name for content URIs and otherwise the last segment of the
     * URI path. For example, a file URI with path /storage/docs/report.pdf gives report.pdf.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            // Queries only the display-name column; a null cursor or an empty result leaves result
            // null, and the fallback below then applies.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, so it is released even when reading the column
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached for non-content schemes or when the provider returned no name; a path without a
        // slash is returned unchanged.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public void conversationFolderButtonPressed(View view) {
        // The selected conversation is passed to ChooseFolderActivity through a static field. When
        // the spinner has no selection, for example before conversations load or when none were
        // returned, no chooser opens.
        BondleApp.SELECTED_CONVERSATION = (UIConversation) binding.conversationSpinner.getSelectedItem();
        if (BondleApp.SELECTED_CONVERSATION != null) {
            final Intent intent = new Intent(this, ChooseFolderActivity.class);
            startActivityForResult(intent, 10002);
        }
    }

    public void myDriveFolderButtonPressed(View view) {
        // Uses the my-documents chooser from another package with the same request code 10002;
        // onActivityResult tells the two apart by the switch position, not by the request code.
        final Intent intent = new Intent(this, com.ralnozo.bondle.mydocument.ChooseFolderActivity.class);
        startActivityForResult(intent, 10002);
    }

    private void populateDocumentInfo(Intent intent) {
        // Fills the editable name field; a missing EXTRA_STREAM leaves the field as the layout
        // defines it.
        final Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (receivedUri != null) {
            String displayName = getFileName(receivedUri);
            // TextUtils.isEmpty covers both null and an empty display name, and the fallback then
            // takes the text after the last slash of the URI path.
            if (TextUtils.isEmpty(displayName)) {
                displayName = receivedUri.getPath().substring(receivedUri.getPath().lastIndexOf("/") + 1);
            }
            binding.documentNameEditText.setText(displayName);
        }
    }

    private void populateDocumentInfos(Intent intent) {
        // Shows every shared file name on its own line; a missing EXTRA_STREAM list leaves the
        // text view unchanged.
        final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris == null) {
            return;
        }
        String displayNames = "";
        for (Uri uri : uris) {
            final String displayName = getFileName(uri);
            // Empty names are skipped, and a newline is added only before the second and later
            // names. For example, names "a.pdf", "", "b.png" produce "a.pdf\nb.png".
            if (!displayName.isEmpty()) {
                if (displayNames.isEmpty()) {
                    displayNames = displayNames.concat(displayName);
                } else {
                    displayNames = displayNames.concat("\n" + displayName);
                }
            }
        }
        // The text view is only updated when at least one name was found.
        if(!displayNames.isEmpty()) {
            binding.documentNamesTextView.setText(displayNames);
        }
    }

    private void handleMultipleFile(ArrayList<Uri> fileUris) {
        if (fileUris != null) {
            // The queue is refilled from the full URI list only when no upload is running, so
            // pressing save during an upload leaves the current queue as it is. The upload methods
            // below then return at once while the flag is set.
            if (!uploadInProgress) {
                fileUploadQueue.clear();
                fileUploadQueue.addAll(fileUris);
            }
            // The switch position at the time of saving picks the destination for the whole queue
            // start; each later file continues from the success callbacks.
            if (binding.destinationSwitch.isChecked()) { //save to conversation
                try {
                    // IOException here comes from reading the first queued file before any dialog
                    // or request.
                    uploadFilesToConversation();
                } catch (IOException e) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_uploading_file_to_my_doc) + e.getMessage());
                }
            } else { // save to my drive
                try {
                    uploadFilesToMyDrive();
                } catch (IOException e) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_uploading_file_to_my_doc) + e.getMessage());
                }
            }
        }
    }

    private void handleFile(Uri fileUri) {
        if (fileUri != null) {
            // Single-file dispatch by switch position; read errors are shown on the coordinator
            // layout with a destination-specific message.
            if (binding.destinationSwitch.isChecked()) { //save to conversation
                try {
                    uploadToConversation(fileUri);
                } catch (IOException e) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_uploading_file_to_my_con) + e.getMessage());
                }
            } else { // save to my drive
                try {
                    uploadFileToMyDrive(fileUri);
                } catch (IOException e) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_uploading_file_to_my_doc) + e.getMessage());
                }
            }
        }
    }

    private void saveUri(Intent intent) {
        // Stores the single shared URI only when the intent carries one; otherwise uri stays null
        // and save() skips the single-file path.
        Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (receivedUri != null) {
            this.uri = receivedUri;
        }
    }

    private void saveUris(Intent intent) {
        // Stores the shared list only when present; a missing list leaves uris null and save()
        // does nothing for multiple files.
        ArrayList<Uri> receivedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (receivedUris != null) {
            this.uris = receivedUris;
        }
    }

    /**
     * Single-file upload to the selected conversation. A size the provider declares is checked
     * first; the whole stream is then read into memory before the size limit is checked. A dialog
     * then asks for an optional comment, and the file is sent only after findByName checks for a
     * file with the same name in the conversation and folder.
     */
    private void uploadToConversation(Uri fileUri) throws IOException {
        final ContentResolver contentResolver = getContentResolver();
        // The declared-size check runs before the stream is opened, so a file the provider reports
        // as too large is rejected without being read into memory.
        if (Utils.doesDeclaredSizeExeedFileSizeLimit(contentResolver, fileUri)) {
            showFileExeedsSizeLimitDialog(Utils.queryFileNameFromUri(contentResolver, fileUri));
            uploadInProgress = false;
            return;
        }
        byte[] inputData;
        // try-with-resources closes the stream after the whole file has been copied into the byte
        // array.
        try (InputStream iStream = contentResolver.openInputStream(fileUri)) {
            inputData = ByteStreams.toByteArray(iStream);
        }
        final String fileName = Utils.queryFileNameFromUri(contentResolver, fileUri);
        final RequestBody fileBody = RequestBody.create(inputData, Utils.getMediaType(fileName));
        // The second check uses the real byte count of the request body, covering files whose
        // declared size did not trigger the first check.
        if (Utils.doesExeedFileSizeLimit(fileBody.contentLength())) {
            showFileExeedsSizeLimitDialog(fileName);
            uploadInProgress = false;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload) + " :" + fileName);

        LayoutInflater inflater = this.getLayoutInflater();
        // The comment dialog uses a custom layout with a single edit text; its text, possibly
        // empty, becomes the upload comment.
        final View dialogView = inflater.inflate(R.layout.input_dialog, null);
        builder.setView(dialogView);
        final EditText edittext = dialogView.findViewById(R.id.edittext);
        edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));
        edittext.setHint(getString(R.string.add_comment_to_file));

        final Activity context = this;
        // Upload reads the comment, shows progress and asks the server whether a file with this
        // name exists in the current conversation and folder before sending anything.
        builder.setPositiveButton(getString(R.string.upload), (dialog, which) -> {
            final String commentToFile = edittext.getText().toString();
            binding.progressBar.setVisibility(View.VISIBLE);
            fileService.findByName(currentConversationId, fileName, folderId).enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    try {
                        // A non-success status shows the server error and hides progress, and
                        // nothing is uploaded.
                        if (!response.isSuccessful()) {
                            Utils.handleError(binding.coordinatorLayout, response);
                            binding.progressBar.setVisibility(View.GONE);
                            return;
                        }
                        final FileDetails details = response.body();
                        // A non-null body means a matching file exists. Yes sends an update that
                        // replaces it, and No only hides progress, so the file is not sent.
                        if (details != null) {
                            //show confirm dialog to upload file
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        sendUploadRequest(true, fileName, commentToFile, fileBody, context);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        binding.progressBar.setVisibility(View.GONE);
                                        break;
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.file_matches_in_conversation))
                                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.no), dialogClickListener)
                                .show();

                        } else {
                            // A successful response without a body means no match exists, so the
                            // file is sent as a new upload.
                            sendUploadRequest(false, fileName, commentToFile, fileBody, context);
                        }
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {
                    // A network failure during the existence check stops the upload and only
                    // reports the error.
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_check_file_exists) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            // Cancel closes the dialog; the file bytes read above are discarded.
            dialog.cancel();
        });
        builder.create().show();
    }

    private void uploadFilesToConversation() throws IOException {
        // Returns at once when nothing is queued or an upload is already running, so only one
        // queued file is handled at a time.
        if (fileUploadQueue.isEmpty() || uploadInProgress) {
            return;
        }
        // Takes the head of the queue and marks an upload as running before any check, so a second
        // save press cannot start a parallel upload.
        final Uri fileUri = fileUploadQueue.poll();
        uploadInProgress = true;
        final ContentResolver contentResolver = getContentResolver();
        // Each exit below clears uploadInProgress. On a size-limit stop, nothing further is
        // started here and the remaining URIs stay queued.
        if (Utils.doesDeclaredSizeExeedFileSizeLimit(contentResolver, fileUri)) {
            showFileExeedsSizeLimitDialog(Utils.queryFileNameFromUri(contentResolver, fileUri));
            uploadInProgress = false;
            return;
        }
        byte[] inputData;
        try (InputStream iStream = contentResolver.openInputStream(fileUri)) {
            inputData = ByteStreams.toByteArray(iStream);
        }
        final String fileName = Utils.queryFileNameFromUri(contentResolver, fileUri);
        final RequestBody fileBody = RequestBody.create(inputData, Utils.getMediaType(fileName));
        if (Utils.doesExeedFileSizeLimit(fileBody.contentLength())) {
            showFileExeedsSizeLimitDialog(fileName);
            uploadInProgress = false;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Same comment dialog as the single-file version, shown once for each queued file.
        builder.setTitle(getString(R.string.upload) + ": " + fileName);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.input_dialog, null);
        builder.setView(dialogView);
        final EditText edittext = dialogView.findViewById(R.id.edittext);
        edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));
        edittext.setHint(getString(R.string.add_comment_to_file));

        final Activity context = this;
        builder.setPositiveButton(getString(R.string.upload), (dialog, which) -> {
            final String commentToFile = edittext.getText().toString();
            binding.progressBar.setVisibility(View.VISIBLE);
            fileService.findByName(currentConversationId, fileName, folderId).enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    try {
                        // Every failure branch clears the flag, so a later save press can refill
                        // the queue and start again.
                        if (!response.isSuccessful()) {
                            Utils.handleError(binding.coordinatorLayout, response);
                            binding.progressBar.setVisibility(View.GONE);
                            uploadInProgress = false;
                            return;
                        }
                        final FileDetails details = response.body();
                        if (details != null) {
                            //show confirm dialog to upload file
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        sendUploadRequest(true, fileName, commentToFile, fileBody, context);
                                        break;

                                    // Declining the overwrite skips this file only and goes
                                    // straight on to the next queued file.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        binding.progressBar.setVisibility(View.GONE);
                                        uploadInProgress = false;
                                        try {
                                            uploadFilesToConversation();
                                        } catch (IOException e) {
                                            // A read error for the next file is only logged here
                                            // and is not shown to the user.
                                            Logger.e("Files", e.getMessage());
                                        }
                                        break;
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.file_matches_in_conversation))
                                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogClickListener)
                                    .show();

                        } else {
                            // No match exists, so the file is uploaded as new; sendUploadRequest
                            // continues the queue on success.
                            sendUploadRequest(false, fileName, commentToFile, fileBody, context);
                        }
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                        uploadInProgress = false;
                    }
                }

                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_check_file_exists) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                    uploadInProgress = false;
                }
            });
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            // Cancel clears the flag without starting the next file; the next save press refills
            // the queue from the full URI list, because no upload is running.
            uploadInProgress = false;
            dialog.cancel();
        });
        builder.create().show();
    }


    private void showFileExeedsSizeLimitDialog(String filename) {
        // The title is the format string with the file name filled in, and the confirm button only
        // dismisses the dialog.
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
            .setTitleText(String.format(getString(R.string.file_exeeds_max_size_title), filename))
            .setContentText(getString(R.string.file_exeeds_max_size))
            .setConfirmText(getString(R.string.ok))
            .setConfirmClickListener(sDialog -> {
                sDialog.dismissWithAnimation();
            });

        // After the dialog is shown, its title view is made multi-line and centred so a long file
        // name wraps instead of being cut off.
        dialog.setOnShowListener(dialogInterface -> {
            SweetAlertDialog sDialog = (SweetAlertDialog) dialogInterface;
            TextView textView = (TextView) sDialog.findViewById(R.id.title_text);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setSingleLine(false);
        });

        dialog.show();
    }


    /**
     * Builds the conversation multipart request. The file goes in form field "file" under
     * fileName, and the conversation id is always sent. The folder id and comment parts are
     * created only when present, and null marks them as absent in the call choice below.
     */
    final void sendUploadRequest(boolean doUpdate, String fileName, String commentToFile, RequestBody fileBody, Activity context) {
        final MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, fileBody);
        final RequestBody textId = RequestBody.create(currentConversationId, Constants.PLAIN_TEXT_TYPE);
        RequestBody textFolderId = null;
        if (folderId != null) {
            textFolderId = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
        }
        RequestBody textCommentToFile = null;
        if (!TextUtils.isEmpty(commentToFile)) {
            textCommentToFile = RequestBody.create(commentToFile, Constants.PLAIN_TEXT_TYPE);
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        // On success, a toast names the file. When the queue is empty the activity finishes; for a
        // single shared file the queue was never filled, so it is empty here. Otherwise the next
        // queued file is started.
        final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        Utils.handleError(binding.coordinatorLayout, response);
                        uploadInProgress = false;
                    } else {
                        Toast.makeText(context, getString(R.string.file_uploaded_successfully, fileName), Toast.LENGTH_LONG).show();
                        if(fileUploadQueue == null) {
                            finish();
                        } else if (fileUploadQueue.isEmpty()) {
                            finish();
                        } else {
                            if (binding.destinationSwitch.isChecked()) { //save to conversation
                                // The flag must be cleared before the call, because
                                // uploadFilesToConversation returns at once while it is set.
                                uploadInProgress = false;
                                uploadFilesToConversation();
                            } else { //save to my drive
                                uploadFilesToMyDrive();
                            }
                        }
                    }
                } catch (IOException e) {
                    // This catch only sees read errors from starting the next queued file; the
                    // finished upload already succeeded.
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                }
                // Progress is hidden after any server response; the next file's comment dialog
                // shows it again when the user confirms.
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_uplaoding_file) + t.getMessage());
                // A failed upload clears the flag and leaves the remaining URIs queued; nothing
                // further starts on its own.
                uploadInProgress = false;
                binding.progressBar.setVisibility(View.GONE);
            }
        };
        // Picks one of eight service calls from update versus add, folder present or absent, and
        // comment present or absent. For example, doUpdate true, folderId null and comment "v2"
        // call updateWithComment(textId, body, comment).
        if (doUpdate) {
            if (textFolderId != null) { //update in the selected folder
                if (textCommentToFile != null) {
                    fileService.updateWithComment(textId, textFolderId, body, textCommentToFile).enqueue(callback);
                } else {
                    fileService.update(textId, textFolderId, body).enqueue(callback);
                }
            } else { //update without folder
                if (textCommentToFile != null) {
                    fileService.updateWithComment(textId, body, textCommentToFile).enqueue(callback);
                } else {
                    fileService.update(textId, body).enqueue(callback);
                }
            }
        } else {
            if (textFolderId != null) { //upload into the selected folder
                if (textCommentToFile != null) {
                    fileService.uploadWithComment(textId, textFolderId, body, textCommentToFile).enqueue(callback);
                } else {
                    fileService.upload(textId, textFolderId, body).enqueue(callback);
                }
            } else { //upload without folder
                if (textCommentToFile != null) {
                    fileService.uploadWithComment(textId, body, textCommentToFile).enqueue(callback);
                } else {
                    fileService.upload(textId, body).enqueue(callback);
                }
            }
        }
    }

    /**
     * Single-file upload to my documents. Unlike the conversation path, it has no comment dialog,
     * and the existence check and stored name use the text of the editable name field.
     */
    private void uploadFileToMyDrive(Uri fileUri) throws IOException {
        final Activity context = this;
        final ContentResolver contentResolver = getContentResolver();
        if (Utils.doesDeclaredSizeExeedFileSizeLimit(contentResolver, fileUri)) {
            // The size-limit dialog names the file by the edited field text, not by the provider's
            // name.
            showFileExeedsSizeLimitDialog(binding.documentNameEditText.getText().toString());
            uploadInProgress = false;
            return;
        }
        byte[] inputData;
        try (InputStream iStream = contentResolver.openInputStream(fileUri)) {
            inputData = ByteStreams.toByteArray(iStream);
        }
        final String fileName = Utils.queryFileNameFromUri(contentResolver, fileUri);
        // The media type comes from the file name when the name has an extension, and otherwise
        // from the URI through the content resolver. For example, a provider name "scan" without a
        // dot uses the URI-based type.
        final RequestBody fileBody =
            RequestBody.create(inputData, (fileName != null && fileName.contains(".")) ?
                Utils.getMediaType(fileName) : Utils.getMediaType(fileUri, contentResolver)); //evaluate mediaType from filename or uri
        // This edited name is what find and the multipart part use, so a user rename applies to
        // the stored file.
        final String filename = binding.documentNameEditText.getText().toString();
        if (Utils.doesExeedFileSizeLimit(fileBody.contentLength())) {
            showFileExeedsSizeLimitDialog(filename);
            uploadInProgress = false;
            return;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        // Asks my documents whether a file with the edited name exists in folderId; a null
        // folderId is sent as is.
        FindFileRequest request = new FindFileRequest();
        request.setFileName(filename);
        request.setFolderId(folderId);
        myDocumentsService.find(request).enqueue(new Callback<FindMyFileResponse>() {

            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        // Errors here are reported through the Activity overload of handleError,
                        // not through the coordinator layout.
                        Utils.handleError(context, response);
                        binding.progressBar.setVisibility(View.GONE);
                    } else {
                        final FindMyFileResponse findMyFileResponse = response.body();
                        // A file counts as existing only when the body is non-null and isFound is
                        // true; a missing body is treated as no match.
                        final boolean exists = (findMyFileResponse != null && findMyFileResponse.isFound());
                        if (exists) {
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        sendMyDriveUploadRequest(true, filename, fileBody, context);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining the overwrite ends the share with RESULT_OK
                                        // and without uploading anything.
                                        setResult(RESULT_OK);
                                        finish();
                                        binding.progressBar.setVisibility(View.GONE);
                                        break;
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.file_with_same_name_already_exists))
                                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.no), dialogClickListener)
                                .show();
                        } else { //upload the file
                            sendMyDriveUploadRequest(false, filename, fileBody, context);
                        }
                    }
                } catch (IOException e) {
                    // An IOException from sending the request is reported as a failure while
                    // checking the file.
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_checking_file_in_my_doc) + e.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                // A network failure during the check only reports the error and hides progress,
                // and the activity stays open.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_checking_file_in_my_doc) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void uploadFilesToMyDrive() throws IOException {
        // Queued my-documents upload, guarded like the conversation version: nothing happens when
        // the queue is empty or an upload is running.
        if (fileUploadQueue.isEmpty() || uploadInProgress) {
            return;
        }
        // Polls the next URI and marks the upload as running; the flag is cleared by each failure
        // branch below or when the upload response arrives.
        final Uri fileUri = fileUploadQueue.poll();
        uploadInProgress = true;
        final Activity context = this;
        final ContentResolver contentResolver = getContentResolver();
        byte[] inputData;
        try (InputStream iStream = contentResolver.openInputStream(fileUri)) {
            inputData = ByteStreams.toByteArray(iStream);
        }
        // Stored under the provider's name, with the media type taken from that name only.
        final String fileName = Utils.queryFileNameFromUri(contentResolver, fileUri);
        final RequestBody fileBody = RequestBody.create(inputData, Utils.getMediaType(fileName));
        binding.progressBar.setVisibility(View.VISIBLE);

        // Existence check for this file's name in the selected folder before deciding between an
        // add and an update.
        FindFileRequest request = new FindFileRequest();
        request.setFileName(fileName);
        request.setFolderId(folderId);
        myDocumentsService.find(request).enqueue(new Callback<FindMyFileResponse>() {

            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        Utils.handleError(context, response);
                        binding.progressBar.setVisibility(View.GONE);
                        uploadInProgress = false;
                    } else {
                        final FindMyFileResponse findMyFileResponse = response.body();
                        final boolean exists = (findMyFileResponse != null && findMyFileResponse.isFound());
                        if (exists) {
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        sendMyDriveUploadRequest(true, fileName, fileBody, context);
                                        break;
                                    // Declining skips this file: the activity finishes with
                                    // RESULT_OK when nothing is left, and otherwise the next
                                    // queued file starts.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        binding.progressBar.setVisibility(View.GONE);
                                        uploadInProgress = false;
                                        if (fileUploadQueue.isEmpty()) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            try {
                                                uploadFilesToMyDrive();
                                            } catch (IOException e) {
                                                // A read error for the next file is only logged, and
                                                // the remaining queue is not continued.
                                                Logger.e("Files", e.getMessage());
                                            }
                                        }
                                        break;
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.file_with_same_name_already_exists))
                                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogClickListener)
                                    .show();
                        } else { //upload the file
                            sendMyDriveUploadRequest(false, fileName, fileBody, context);
                        }
                    }
                } catch (IOException e) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_checking_file_in_my_doc) + e.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                    uploadInProgress = false;
                }

            }

            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                // A network failure clears the flag and stops the queue, leaving the remaining
                // URIs queued.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_uplaoding_file) + t.getMessage());
                uploadInProgress = false;
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds the my-documents multipart request with the file in form field "file" under the given
     * name, plus an optional plain-text folder id part.
     */
    private void sendMyDriveUploadRequest(boolean doUpdate, String filename, RequestBody fileBody, Activity context) {
        final MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename, fileBody);
        RequestBody textFolderId = null;
        if (folderId != null) {
            textFolderId = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
        }
        final Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The flag is cleared before any branch, so uploadFilesToMyDrive can start the
                // next queued file from this callback.
                uploadInProgress = false;
                try {
                    if (!response.isSuccessful()) {
                        Utils.handleError(context, response);
                    } else {
                        Toast.makeText(context, getString(R.string.file_uploaded_successfully_to_my_drive, filename), Toast.LENGTH_LONG).show();
                        // A single shared file finishes the activity after one upload. A multiple
                        // share finishes only when the queue is empty and otherwise uploads the
                        // next file.
                        if (!multipleFiles) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (fileUploadQueue.isEmpty()) {
                                setResult(RESULT_OK);
                                finish();
                            } else { //upload next file
                                uploadFilesToMyDrive();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Only reading the next queued file can throw here; the completed upload is
                    // not retried.
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_uplaoding_to_my_doc) + e.getMessage());
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure reports the error and clears the flag; the activity stays open
                // so the user can save again.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_uplaoding_to_my_doc) + t.getMessage());
                uploadInProgress = false;
                binding.progressBar.setVisibility(View.GONE);
            }
        };

        // An update replaces the existing file, while an add creates a new one; a null folder
        // argument is passed when no folder id exists.
        if (doUpdate) {
            if (textFolderId != null) { //update in the selected folder
                myDocumentsService.updateFileInMyDocuments(textFolderId, body).enqueue(callback);
            } else {
                myDocumentsService.updateFileInMyDocuments(null, body).enqueue(callback);
            }
        } else {
            if (textFolderId != null) { //upload into the selected folder
                myDocumentsService.addFileInMyDocuments(textFolderId, body).enqueue(callback);
            } else { //upload without folder
                myDocumentsService.addFileInMyDocuments(null, body).enqueue(callback);
            }
        }

    }

    /**
     * Loads the conversations with the argument true and puts only accepted ones into both the map
     * and the spinner adapter.
     */
    private void populateConversations() {
        binding.progressBar.setVisibility(View.VISIBLE);
        if (conversations == null) {
            conversations = new HashMap<>();
        }
        // The first conversation in the response becomes current and the spinner is moved to its
        // position in the adapter, then that conversation's folders are loaded.
        conversationService.findAllUIConversations(true).enqueue(new Callback<ListUIConversationsResponse>() {

            @Override
            public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                if (response.isSuccessful()) {
                    final ListUIConversationsResponse listConversaton = response.body();
                    if (listConversaton != null) {
                        final List<UIConversation> acceptedConversations = new ArrayList<>();

                        final List<UIConversation> result = listConversaton.getConversations();
                        // An empty list leaves the spinner without an adapter and
                        // currentConversationId unset, so the conversation folder button then does
                        // nothing.
                        if (!result.isEmpty()) {
                            for (UIConversation conversation : result) {
                                if (conversation.getAccepted()) {
                                    conversations.put(conversation.getId(), conversation);
                                    acceptedConversations.add(conversation);
                                }
                            }
                            final UIConversation conversation = result.get(0);
                            currentConversationId = conversation.getId();
                            final ArrayAdapter<UIConversation> spinnerArrayAdapter = new ArrayAdapter<UIConversation>(SaveFileToBondleActivity.this, android.R.layout.simple_spinner_dropdown_item, acceptedConversations);
                            binding.conversationSpinner.setAdapter(spinnerArrayAdapter);
                            binding.conversationSpinner.setSelection(spinnerArrayAdapter.getPosition(conversation));
                            populateConversationFolders();
                        }
                    }
                }
                // Progress is hidden after any response; a non-success status is not reported to
                // the user here.
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                // Only a network failure is shown as an error; the spinner stays as it was.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lists the top-level entries of the current conversation, passing null as the second
     * argument, and collects its folders into a new map.
     */
    private void populateConversationFolders() {
        binding.progressBar.setVisibility(View.VISIBLE);
        conversationFolders = new HashMap<>();
        fileService.findFilesAndFoldersByConversationId(currentConversationId, null).enqueue(new Callback<List<File>>() {

            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                // A non-success status or a null body leaves the label and folderId unchanged.
                if (response.isSuccessful()) {
                    final List<File> files = response.body();
                    if (files != null) {
                        if (!files.isEmpty()) {
                            for (int i = 0; i < files.size(); i++) {
                                final File file = files.get(i);
                                // The first folder in response order becomes the button label and,
                                // only while the conversation destination is on, folderId. For
                                // example, the entries [file a, folder X, folder Y] select X.
                                if (file.isFolder()) {
                                    //select the first folder
                                    if (conversationFolders.isEmpty()) {
                                        binding.conversationFolderButton.setText(file.getName());
                                        if (binding.destinationSwitch.isChecked()) folderId = file.getId();
                                    }
                                    conversationFolders.put(file.getId(), file);
                                }
                            }
                            // A non-empty response with no folders and an empty response both
                            // select the conversation home folder, with folderId null when the
                            // conversation destination is on.
                            if (conversationFolders.isEmpty()) { //no folders - select the conversation home folder
                                binding.conversationFolderButton.setText(R.string.conversation_default_home_folder);
                                if (binding.destinationSwitch.isChecked()) folderId = null;
                            }
                        } else { //if empty -select the conversation home folder
                            binding.conversationFolderButton.setText(R.string.conversation_default_home_folder);
                            if (binding.destinationSwitch.isChecked()) folderId = null;
                        }
                    }
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable t) {
                // A failed listing only hides progress; the previous label and folderId stay.
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lists the my-documents entries under folderId, which is null when called from onCreate, and
     * keeps only the folders.
     */
    private void populateMyDriveFolders() {
        binding.progressBar.setVisibility(View.VISIBLE);
        if (folders == null) {
            folders = new HashMap<>();
        }
        // Entries are added to the shared map without clearing it first, so a repeated call keeps
        // earlier folders.
        myDocumentsService.findFilesAndFolders(folderId).enqueue(new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (response.isSuccessful()) {
                    final List<File> files = response.body();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFolder()) {
                                folders.put(file.getId(), file);
                            }
                        }
                    }
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour of their own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
