/*
 * Uploads a picked file, or copies an existing one, into a conversation folder and links the
 * result to a task, guiding the user through dialogs. uploadFile reads the Uri into memory and
 * passes it to uploadToConversation. That method asks for a comment and checks by name whether the
 * file exists, then overwrites or uploads it through sendUploadRequest, or links the existing file
 * with attachFileToTask. copyFile runs the same name check and continues in copyFileRequest, which
 * copies the file, finds the copy by name and links it with attachFileToTask. Every path reads the
 * constructor fields, and listener.completed() reports the end, often posted 1000 ms later through
 * a Handler.
 */
package com.ralnozo.bondle.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.CopyMyFileSupportFolderFullyRequest;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.LinkDocumentToTaskRequest;
import com.ralnozo.bondle.service.FileService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskAttachmentUploadHelper {
    /**
     * Serves as the Context for dialogs, toasts and the content resolver; the link and upload
     * callbacks check isFinishing or isDestroyed before using it for UI.
     */
    Activity activity;
    String conversationId;
    String fileName;
    /**
     * Target folder; when null, uploads use the endpoint variant that sends no folder part.
     */
    String folderId;
    CoordinatorLayout coordinatorLayout;
    /**
     * Receives completed() when a flow ends; the calls posted through a Handler make no null
     * check, so those paths need a non-null listener.
     */
    FileUploadHelperListener listener;
    /**
     * Task that uploaded or linked files are attached to.
     */
    String taskId;

    public interface FileUploadHelperListener {
        void completed();
    }

    public TaskAttachmentUploadHelper(Activity activity, String conversationId, String fileName, String folderId, CoordinatorLayout coordinatorLayout, FileUploadHelperListener listener, String taskId) {
        this.activity = activity;
        this.conversationId = conversationId;
        this.fileName = fileName;
        this.folderId = folderId;
        this.coordinatorLayout = coordinatorLayout;
        this.listener = listener;
        this.taskId = taskId;
    }

    /**
     * Reads the whole file into a byte array, with try-with-resources closing the stream. The
     * media type comes from Utils.getMediaType applied to the fileName field, not to the Uri. An
     * IOException while reading goes to the caller, and no dialog is shown.
     */
    public void uploadFile(Uri fileUri) throws IOException {
        byte[] bytes;
        try (InputStream inputStream = activity.getContentResolver().openInputStream(fileUri)) {
            bytes = ByteStreams.toByteArray(inputStream);
        }
        RequestBody requestFile =
                RequestBody.create(bytes, Utils.getMediaType(fileName));

        uploadToConversation(requestFile);

    }

    /**
     * Links fileId to taskId through FileService.linkDocumentToTask, reusing the caller's progress
     * dialog and showing it only if it is hidden. On success completed() runs at once and the
     * method returns before the delayed call at the end. A failed response, or an IOException from
     * error handling, falls through to that delayed call.
     */
    public void attachFileToTask(String fileId, ProgressDialog progressDialog) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        LinkDocumentToTaskRequest request = new LinkDocumentToTaskRequest();
        request.setFileId(fileId);
        request.setTaskId(taskId);
        FileService fileService = RetrofitServiceFactory.getFileService();
        fileService.linkDocumentToTask(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Returns without touching the UI when the activity is going away; in that case
                // the dialog stays and the listener gets no call.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        if (listener != null) {
                            listener.completed();
                        }
                        Toast.makeText(activity, fileName + " " + activity.getString(R.string.attached), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        handleErrorResponse(response, coordinatorLayout);
                    }
                } catch (IOException e) {
                    showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                }
                // Reached only after an error, so a failed link reports completion one second
                // after the error message.
                new Handler().postDelayed(() -> listener.completed(), 1000);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // new Handler() binds to the Looper of the thread that runs this callback.
                new Handler().postDelayed(() -> listener.completed(), 1000);
                progressDialog.dismiss();
                showError(activity.getString(R.string.fialure_linking_doc) + t.getMessage(), coordinatorLayout);
            }
        });

    }

    /**
     * Creates and shows a non-cancelable progress dialog, so the other overload finds it already
     * showing and skips its own show call.
     */
    public void attachFileToTask(String fileId) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        attachFileToTask(fileId, progressDialog);
    }

    /**
     * Shows a non-cancelable dialog that asks for an optional comment. Upload starts a name lookup
     * in conversationId and folderId. A failed lookup ends the flow, a found file opens a second
     * dialog, and a null body leads straight to a new upload. Cancel closes the dialog and reports
     * completion after 1000 ms.
     */
    public void uploadToConversation(RequestBody requestFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        builder.setTitle(activity.getString(R.string._upload_) + fileName);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog, null);
        builder.setView(dialogView);
        final EditText edt = dialogView.findViewById(R.id.edittext);
        edt.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", activity));
        edt.setHint(activity.getString(R.string.add_comment_to_file));
        Utils.makeEditTextMultiLine(edt);
        //Got to check if file exists first
        String fileName = this.fileName;
        builder.setPositiveButton(activity.getString(R.string.upload), (dialog, which) -> {
            // Read when Upload is pressed, so the comment typed into the dialog is included.
            String commentBody = edt.getText().toString();
            FileService fileService = RetrofitServiceFactory.getFileService();
            fileService.findByName(conversationId, fileName, folderId).enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    try {
                        if (!response.isSuccessful()) {
                            handleErrorResponse(response, coordinatorLayout);
                            new Handler().postDelayed(() -> listener.completed(), 1000);
                        } else {
                            FileDetails fileDetails = response.body();
                            if (fileDetails != null) {
                                // Overwrite sends the bytes as an update of the existing file.
                                // Link existing uploads nothing and attaches the found file's id,
                                // using a fresh progress dialog.
                                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            sendUploadRequest(true, fileName, commentBody, requestFile, taskId);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            attachFileToTask(fileDetails.getId());
                                            break;
                                    }
                                    dialog.dismiss();
                                };

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                                int positiveButtonText = R.string.overwrite;
                                // The cancel listener runs only when this dialog closes without a
                                // button, for example with Back; button presses go to
                                // dialogClickListener instead.
                                builder1.setMessage(activity.getString(R.string.file_with_same_name_already_exists))
                                        .setPositiveButton(positiveButtonText, dialogClickListener)
                                        .setNegativeButton(R.string.link_existing, dialogClickListener)
                                        .setOnCancelListener(d -> new Handler().postDelayed(() -> listener.completed(), 1000))
                                        .show();
                            } else {
                                // A successful lookup with a null body is taken as no existing
                                // file, so a new upload follows.
                                sendUploadRequest(false, fileName, commentBody, requestFile, taskId);
                            }
                        }
                    } catch (IOException e) {
                        showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                        new Handler().postDelayed(() -> listener.completed(), 1000);
                    }
                }

                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {
                    new Handler().postDelayed(() -> listener.completed(), 1000);
                    showError(activity.getString(R.string.failure_when_check_file_exists) + t.getMessage(), coordinatorLayout);
                }
            });
        }).setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                    new Handler().postDelayed(() -> listener.completed(), 1000);
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows msg as a long error message in coordinatorLayout through Utils.
     */
    final void showError(String msg, CoordinatorLayout coordinatorLayout) {
        Utils.showLongErrorMessage(coordinatorLayout, msg);
    }

    /**
     * Delegates to Utils.handleError; callers catch its IOException and show a generic upload or
     * name-check error instead.
     */
    public void handleErrorResponse(final Response<?> response, CoordinatorLayout coordinatorLayout) throws IOException {
        Utils.handleError(coordinatorLayout, response);
    }


    /**
     * Sends the file as the multipart part "file" under the given name. The comment goes as a
     * plain-text part only when it is non-empty; otherwise null is passed. update picks
     * updateTaskFile over uploadToTask, and a non-null folderId field picks the overload that also
     * sends the folder id as plain text, which gives four request shapes. A new non-cancelable
     * progress dialog is dismissed in both callbacks unless the activity is going away.
     */
    final void sendUploadRequest(boolean update, String fileName, String commentBody, RequestBody requestFile, String taskId) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", fileName, requestFile);
        Callback<ResponseBody> responseCallback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        // Scheduled before handleErrorResponse, so completion is still reported if
                        // that call throws.
                        new Handler().postDelayed(() -> listener.completed(), 1000);
                        handleErrorResponse(response, coordinatorLayout);
                    } else {
                        if (listener != null) {
                            // Success reports completion at once, while failures wait 1000 ms.
                            listener.completed();
                        }
                        Toast.makeText(activity, activity.getString(R.string.file_uploaded_successfully, fileName), Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                showError(activity.getString(R.string.failure_when_uplaoding_file) + t.getMessage(), coordinatorLayout);
                new Handler().postDelayed(() -> listener.completed(), 1000);
            }
        };
        FileService fileService = RetrofitServiceFactory.getFileService();
        RequestBody msgBody = null;
        if (!TextUtils.isEmpty(commentBody)) {
            msgBody = RequestBody.create(commentBody, Constants.PLAIN_TEXT_TYPE);
        }
        if (update) {
            if (folderId == null) {
                fileService.updateTaskFile(body, taskId, msgBody).enqueue(responseCallback);
            } else {
                RequestBody requestFolderId = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
                fileService.updateTaskFile(requestFolderId, body, taskId, msgBody).enqueue(responseCallback);
            }
        } else {
            if (folderId == null) {
                fileService.uploadToTask(body, taskId, msgBody).enqueue(responseCallback);
            } else {
                RequestBody requestFolderId = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
                fileService.uploadToTask(requestFolderId, body, taskId, msgBody).enqueue(responseCallback);
            }
        }
    }

    /**
     * Checks whether newFileName already exists in folderId, using these arguments rather than the
     * fields, and keeps one progress dialog up through the later dialogs. For an existing file,
     * Overwrite continues to copyFileRequest and Link existing attaches the found id with the same
     * progress dialog. When no file matches, the flow goes straight to copyFileRequest.
     */
    public void copyFile(String fileId, String folderId, String newFileName) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        FileService fileService = RetrofitServiceFactory.getFileService();
        fileService.findByName(conversationId, newFileName, folderId).enqueue(new Callback<FileDetails>() {
            @Override
            public void onResponse(final Call<FileDetails> call, Response<FileDetails> response) {
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    try {
                        handleErrorResponse(response, coordinatorLayout);
                    } catch (IOException e) {
                        showError(activity.getString(R.string.exception_when_checking_name) + e.getMessage(), coordinatorLayout);
                    }
                    new Handler().postDelayed(() -> listener.completed(), 1000);
                } else {
                    FileDetails file = response.body();
                    if (file != null) {
                        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // copyFileRequest builds its request from the folderId field
                                    // and later looks the copy up by the fileName field, not by
                                    // this method's arguments.
                                    copyFileRequest(progressDialog, fileId);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    attachFileToTask(response.body().getId(), progressDialog);
                                    break;
                            }
                            dialog.dismiss();
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Closing this dialog without a button dismisses the progress dialog and
                        // reports completion after 1000 ms.
                        builder.setMessage(activity.getString(R.string.file_with_same_name_already_exists))
                                .setPositiveButton(activity.getString(R.string.overwrite), dialogClickListener).setNegativeButton(activity.getString(R.string.link_existing), dialogClickListener)
                                .setOnCancelListener(d -> { progressDialog.dismiss(); new Handler().postDelayed(() -> listener.completed(), 1000); }).show();
                    } else {
                        copyFileRequest(progressDialog, fileId);
                    }
                }
            }

            @Override
            public void onFailure(final Call<FileDetails> call, Throwable t) {
                new Handler().postDelayed(() -> listener.completed(), 1000);
                progressDialog.dismiss();
                showError(activity.getString(R.string.failure_when_check_file_exists) + t.getMessage(), coordinatorLayout);
            }
        });
    }

    /**
     * Asks for an optional comment in a non-cancelable dialog, then has MyDocumentsService copy
     * fileId into conversationId and the folderId field. After a successful copy it finds the copy
     * by the fileName field and links it to the task through attachFileToTask. Nothing happens
     * when activity is null.
     */
    private void copyFileRequest(ProgressDialog progressDialog, String fileId) {
        CopyMyFileSupportFolderFullyRequest request = new CopyMyFileSupportFolderFullyRequest(conversationId, fileId, folderId);
        if (this.activity != null) {
            final Context context = activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
            builder.setTitle(activity.getString(R.string.copy_) + fileName);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.input_dialog, null);
            builder.setView(dialogView);
            final EditText edt = dialogView.findViewById(R.id.edittext);
            edt.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", context));
            edt.setHint(activity.getString(R.string.add_comment_to_file));
            // Single-line text with sentence capitalisation, unlike the multi-line field in
            // uploadToConversation.
            edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            edt.requestFocus();
            builder.setPositiveButton(activity.getString(R.string.upload), (dialog, which) -> {
                // Hides the keyboard that showKeyboard opened after the dialog appeared.
                Utils.hideKeyboard(edt, context);
                String comment = edt.getText().toString();
                // An empty comment leaves the request without one.
                if (!TextUtils.isEmpty(comment)) {
                    request.setComment(comment);
                }
                RetrofitServiceFactory.getMyDocumentsService().copyFileToConversationSupportFolderFully(request).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            FileService fileService = RetrofitServiceFactory.getFileService();
                            // The copy response body is not read; the id used for linking is found
                            // by name instead.
                            fileService.findByName(conversationId, fileName, folderId).enqueue(new Callback<FileDetails>() {
                                @Override
                                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                                    // Dismissed here, then shown again by attachFileToTask, which
                                    // calls show() when the dialog is hidden.
                                    progressDialog.dismiss();
                                    if (response.isSuccessful() && response.body() != null) {
                                        attachFileToTask(response.body().getId(), progressDialog);
                                    } else if (response.isSuccessful()) {
                                        showError(activity.getString(R.string.failure_when_check_file_exists), coordinatorLayout);
                                        new Handler().postDelayed(() -> listener.completed(), 1000);
                                    } else {
                                        try {
                                            handleErrorResponse(response, coordinatorLayout);
                                        } catch (IOException e) {
                                            showError(activity.getString(R.string.exception_when_checking_name) + e.getMessage(), coordinatorLayout);
                                        }
                                        new Handler().postDelayed(() -> listener.completed(), 1000);
                                    }
                                }

                                @Override
                                public void onFailure(Call<FileDetails> call, Throwable t) {
                                    new Handler().postDelayed(() -> listener.completed(), 1000);
                                    showError(activity.getString(R.string.failure_when_check_file_exists) + t.getMessage(), coordinatorLayout);
                                    progressDialog.dismiss();
                                }
                            });
                            // Shown as soon as the lookup is queued, before the file is linked.
                            Toast.makeText(context, activity.getString(R.string.file_uploaded_successfully, fileName), Toast.LENGTH_LONG).show();
                        } else {
                            progressDialog.dismiss();
                            try {
                                handleErrorResponse(response, coordinatorLayout);
                            } catch (IOException e) {
                                showError(activity.getString(R.string.exception_when_uploading_file) + e.getMessage(), coordinatorLayout);
                            }
                            new Handler().postDelayed(() -> listener.completed(), 1000);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showError(activity.getString(R.string.failure_copying_file) + t.getMessage(), coordinatorLayout);
                        progressDialog.dismiss();
                        // Unlike the other failure paths, completion is reported at once instead
                        // of after 1000 ms.
                        listener.completed();
                    }
                });
            });

            // Cancel also dismisses the progress dialog that copyFile left showing.
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.cancel();
                Utils.hideKeyboard(edt, activity);
                progressDialog.dismiss();
                new Handler().postDelayed(() -> listener.completed(), 1000);
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Called after the dialog is shown and edt has requested focus.
            Utils.showKeyboard(context);
        }
    }
}
