/*
 * Uploads a file picked by content URI through a background WorkManager job, after first asking
 * the server whether a file with the same name already exists. uploadFile or
 * uploadToConversationWithoutComment reads the whole file into lastFileData and shows the shared
 * progress dialog. A null conversationId sends the request down the drive path (a find request);
 * otherwise the conversation path (findByName) is used. Where a match is found the user may be
 * asked whether to overwrite. sendUploadRequest then writes the bytes to a cache file, enqueues
 * UploadFileWorker with the path and flags, and passes the work id to the listener. The read must
 * come before sendUploadRequest, because sendUploadRequest writes out whatever lastFileData holds.
 */
package com.ralnozo.bondle.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.document.UploadFileWorker;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploadHelper {

    Activity activity;
    Uri    fileUri;
    /**
     * Holds the entire file in memory between the read in uploadFile or
     * uploadToConversationWithoutComment and the cache write in sendUploadRequest.
     */
    byte[]       lastFileData;
    String conversationId;
    String fileName;
    String folderId;
    boolean  isAnnotatedFile;
    /**
     * A single dialog, created lazily and reused by every showDialog and dismissDialog call on
     * this helper.
     */
    ProgressDialog progressDialog;
    CoordinatorLayout coordinatorLayout;
    /**
     * Consulted only on the drive path: when true, an existing file of the same name is replaced
     * without asking.
     */
    public boolean overwriteWithoutAsking;
    FileUploadHelperListener listener;

    public FileUploadHelper(
        Uri fileUri,
        Activity activity,
        String conversationId,
        String fileName,
        String folderId,
        boolean isAnnotatedFile,
        boolean preFetch,
        CoordinatorLayout coordinatorLayout,
        FileUploadHelperListener listener) {
        this.fileUri = fileUri;
        this.activity = activity;
        this.conversationId = conversationId;
        this.fileName = fileName;
        this.folderId = folderId;
        this.coordinatorLayout = coordinatorLayout;
        this.isAnnotatedFile = isAnnotatedFile;
        this.listener = listener;
        // preFetch false means overwrite without asking, and preFetch true means prompt the user
        // when a name collision is found.
        this.overwriteWithoutAsking = !preFetch;
    }

    public void uploadFile() throws IOException {
        // Reads the whole stream into memory before any network call, so a failed read throws here
        // and no dialog is ever shown.
        try (InputStream inputStream = activity.getContentResolver().openInputStream(this.fileUri)) {
            lastFileData = ByteStreams.toByteArray(inputStream);
        }

        showDialog();

        // A null conversationId selects the personal drive; any non-null value selects the
        // conversation with that id.
        if (this.conversationId == null) {
            uploadToMyDrive();
        } else {
            uploadToConversation();
        }
    }

    /**
     * Asks the documents service whether fileName already exists in folderId. The response decides
     * whether to upload as a new file, overwrite silently, or ask first. Every error or failure
     * path dismisses the progress dialog, so the user is never left behind it.
     */
    private void uploadToMyDrive() {
        FindFileRequest findFileRequest = new FindFileRequest();
        findFileRequest.setFileName(fileName);
        findFileRequest.setFolderId(folderId);

        RetrofitServiceFactory.getMyDocumentsService().find(findFileRequest).enqueue(new Callback<FindMyFileResponse>() {
            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        dismissDialog();
                        handleErrorResponse(response, coordinatorLayout);
                    } else {
                        FindMyFileResponse findMyFileResponse = response.body();
                        // A successful response with a null body is treated the same as "not
                        // found".
                        boolean fileExists = (findMyFileResponse != null && findMyFileResponse.isFound());
                        // The cases are: no match uploads as new (shouldUpdate false); a match
                        // with overwriteWithoutAsking uploads as an update; a match without it
                        // falls through to the confirmation dialog.
                        if (!fileExists || overwriteWithoutAsking) {
                            sendUploadRequest(fileExists, fileName,null, isAnnotatedFile);
                        } else {
                            // Shared by both buttons. "No" only dismisses the progress dialog, so
                            // nothing is uploaded and the screen is freed again.
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    sendUploadRequest(true, fileName, null, isAnnotatedFile);
                                } else {
                                    dismissDialog();
                                }
                                dialog.dismiss();
                            };

                            new AlertDialog.Builder(activity)
                                .setMessage(activity.getString(R.string.file_with_same_name_already_exists))
                                .setPositiveButton(activity.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(activity.getString(R.string.no), dialogClickListener)
                                .setOnCancelListener(d -> dismissDialog())
                                .show();
                        }
                    }
                } catch (IOException e) {
                    dismissDialog();
                    showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                }
            }

            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                dismissDialog();
                showError(activity.getString(R.string.failure_when_check_file_exists) + t.getMessage(), coordinatorLayout);
            }
        });
    }

    /**
     * Like the conversation path, but with no comment prompt and no overwrite question. An
     * existing file is always sent as an update, and the comment is an empty string rather than
     * null.
     */
    public void uploadToConversationWithoutComment() throws IOException {
        try (InputStream inputStream = activity.getContentResolver().openInputStream(this.fileUri)) {
            lastFileData = ByteStreams.toByteArray(inputStream);
        }

        showDialog();

        // The lookup and the upload both use this one captured name.
        final String finalFileName = fileName;
        RetrofitServiceFactory.getFileService().findByName(this.conversationId, finalFileName, this.folderId).enqueue(new Callback<FileDetails>() {
            @Override
            public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                try {
                    if (!response.isSuccessful()) {
                        dismissDialog();
                        handleErrorResponse(response, coordinatorLayout);
                    } else {
                        FileDetails file = response.body();
                        // Any non-null body means a file with this name already exists in the
                        // conversation.
                        sendUploadRequest(file != null, finalFileName, "", isAnnotatedFile);
                    }
                } catch (IOException e) {
                    dismissDialog();
                    showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                }
            }


            @Override
            public void onFailure(Call<FileDetails> call, Throwable t) {
                dismissDialog();
                showError(activity.getString(R.string.failure_when_check_file_exists) + t.getMessage(), coordinatorLayout);
            }

        });
    }


    /**
     * Shows a non-cancelable dialog with a multi-line comment box. The name lookup starts only
     * when Upload is pressed, so the comment is captured at that moment and carried through to
     * sendUploadRequest. A match triggers a yes/no overwrite prompt, and no match uploads as a new
     * file.
     */
    private void uploadToConversation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setCancelable(false);
        builder.setTitle(this.activity.getString(R.string._upload_) + fileName);

        LayoutInflater inflater = this.activity.getLayoutInflater();

        View alertView = inflater.inflate(R.layout.input_dialog, null);
        builder.setView(alertView);

        final EditText edittext = alertView.findViewById(R.id.edittext);
        edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this.activity));
        edittext.setHint(this.activity.getString(R.string.add_comment_to_file));

        Utils.makeEditTextMultiLine(edittext);


        // This local shadows the field, so the callbacks below use the name as it was when the
        // dialog was built.
        final String fileName = this.fileName;
        builder.setPositiveButton(this.activity.getString(R.string.upload), (dialog, which) -> {
            final String comment = edittext.getText().toString();
            RetrofitServiceFactory.getFileService().findByName(this.conversationId, fileName, folderId).enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    try {
                        if (!response.isSuccessful()) {
                            dismissDialog();
                            handleErrorResponse(response, coordinatorLayout);
                        } else {
                            FileDetails file = response.body();

                            // A non-null body means the name is already taken, so the user must
                            // confirm before the upload is sent as an update.
                            if (file != null) {
                                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        sendUploadRequest(true, fileName, comment, isAnnotatedFile);
                                    } else {
                                        dismissDialog();
                                    }
                                    dialog.dismiss();
                                };

                                new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString(R.string.file_matches_in_conversation))
                                    .setPositiveButton(activity.getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(activity.getString(R.string.no), dialogClickListener)
                                    .setOnCancelListener(d -> dismissDialog())
                                    .show();
                            } else {
                                sendUploadRequest(false, fileName, comment, isAnnotatedFile);
                            }
                        }
                    } catch (IOException e) {
                        dismissDialog();
                        showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                    }
                }


                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {
                    dismissDialog();
                    showError(activity.getString(R.string.failure_when_check_file_exists) + t.getMessage(), coordinatorLayout);
                }
            });
        })
        .setNegativeButton(this.activity.getString(R.string.cancel), (dialog, which) -> {
            // Cancel must also dismiss the progress dialog that uploadFile showed before opening
            // this dialog.
            dialog.cancel();
            dismissDialog();
        });

        AlertDialog a = builder.create();
        a.show();
    }


    final void showError(String message, CoordinatorLayout coordinatorLayout) {
        Utils.showLongErrorMessage(coordinatorLayout, message);
    }

    /**
     * Delegates to Utils.handleError, which can throw IOException. Every caller therefore wraps it
     * and reports the exception through showError.
     */
    public void handleErrorResponse(Response<?> response, CoordinatorLayout coordinatorLayout) throws IOException {
        Utils.handleError(coordinatorLayout, response);
    }


    /**
     * Hands the upload to UploadFileWorker through WorkManager input data. WorkManager Data has a
     * small size limit, so the file bytes go in a cache file and only its path is passed. The
     * cache name is the current millis plus the field fileName, for example 12345 and report.pdf
     * give 12345report.pdf. Repeated uploads of the same name therefore get separate files. Note
     * that the cache name comes from the field, not from the fileName parameter.
     */
    final void sendUploadRequest(boolean shouldUpdate, String fileName, String comment, boolean isAnnotatedFile) {

        Data.Builder builder = new Data.Builder();

        // write the file data to the cache so the worker can read it

        File outputFile = new File(this.activity.getExternalCacheDir(), System.currentTimeMillis() + this.fileName);
        try {
            try (OutputStream outStream = new FileOutputStream(outputFile)) {
                outStream.write(this.lastFileData);
            }

            String filePath = outputFile.getPath();
            // The path key is added only after the write completes. If the write throws, the key
            // is absent from the input data and the remaining keys are still sent.
            builder.putString("fileDataPath", filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }


        builder.putBoolean("isUpdated", shouldUpdate);
        builder.putString("fileNameConstant", fileName);
        builder.putString("comment", comment);
        builder.putString("conversationId", this.conversationId);
        builder.putString("folderId", this.folderId);
        builder.putBoolean("isAnnotated", isAnnotatedFile);

        // Returns at once when the dialog is already showing, which is the usual case because
        // uploadFile showed it.
        showDialog();
        OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(UploadFileWorker.class)
            .setInputData(builder.build())
            .build();
        WorkManager.getInstance(this.activity).enqueue(uploadWork);

        // The listener must be non-null. It receives the request id so the caller can observe the
        // upload's progress and result.
        listener.workId(uploadWork.getId());

    }

    /**
     * Synchronized and guarded by isShowing, so repeated calls never stack a second dialog. The
     * dialog is not cancelable; it stays up until dismissDialog runs.
     */
    public synchronized void showDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        if (progressDialog.isShowing()) {
            return;
        }

        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe to call before the dialog exists. It does nothing until showDialog has created one.
     */
    public synchronized void dismissDialog() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    public interface FileUploadHelperListener {
        void workId(UUID id);
    }
}
