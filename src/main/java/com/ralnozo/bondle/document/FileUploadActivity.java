/*
 * Lets the user pick one document and puts it into the conversation whose id arrives in the
 * "conversation_id" extra. onCreate opens the system picker at once. onActivityResult sends picks
 * from the app's own documents provider to copyFileToConversation and any other pick to
 * uploadFile. Both paths first ask the file service whether the conversation already has a file
 * with that name, show a yes/no dialog when it does, and then call copyFile or sendUploadRequest.
 * One non-cancelable progress dialog is created per path and handed along the chain until the last
 * callback dismisses it.
 */
package com.ralnozo.bondle.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.model.CopyFileToConversationRequest;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Constants;
import com.ralnozo.bondle.utils.Utils;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploadActivity extends BaseAppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_CHOOSER = 1234;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Target conversation for both the copy and the upload; read once in onCreate, and null when
     * the launching intent has no such extra.
     */
    private String conversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        conversationId = getIntent().getStringExtra("conversation_id");
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // The picker opens straight away, with no input on this screen first.
        startActivityForResult(i, REQUEST_CHOOSER);
    }

    @Override
    protected void onActivityResult( int requestCode,  int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHOOSER:
                // Any result other than RESULT_OK, such as the user backing out of the picker,
                // finishes the activity without setting a result.
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK without a data intent does nothing further and leaves the
                    // activity open.
                    if (data != null) {
                        final Uri uri = data.getData();
                        // Files picked from the app's own documents provider are copied on the server instead of uploaded
                        if ("com.ralnozo.bondle.providers.documents".equals(uri.getAuthority())) {
                            try {
                                copyFileToConversation(uri);
                            } catch (Exception e) {
                                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                                finish();
                            }
                        } else {
                            try {
                                uploadFile(uri);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                                finish();
                            }
                        }
                    }
                } else {
                    finish();
                }

                break;
        }
    }

    /**
     * Asks the server to copy a file the user already has in the app's documents into the
     * conversation. The request carries only conversationId and the file name, so no bytes are
     * read from the uri. The name is resolved once and reused for the existence check and for the
     * request.
     */
    private void copyFileToConversation( final Uri uri) {
        final String fileName = Utils.queryFileNameFromUri(getContentResolver(), uri);
        final CopyFileToConversationRequest request = new CopyFileToConversationRequest(conversationId, fileName);
        // Kept so the anonymous callback and the dialog listener can use the activity as a
        // Context.
        final Activity context = this;

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        // Non-cancelable, so the user cannot dismiss it while the existence check and the copy are
        // pending; the branches below dismiss it themselves.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The answer decides whether the user must confirm before a file with the same name is
        // overwritten.
        RetrofitServiceFactory.getFileService().fileExists(conversationId, fileName).enqueue(new retrofit2.Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                try {
                    if (!response.isSuccessful()) {
                        progressDialog.dismiss();
                        Utils.handleError(context, response);
                    } else {
                        Boolean fileExists = response.body();
                        // A null body counts as false, so the copy goes ahead without asking.
                        if (fileExists != null && fileExists) {
                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        copyFile(fileName, request, context, progressDialog);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining still reports RESULT_OK to the caller, and
                                        // nothing is copied.
                                        setResult(RESULT_OK);
                                        finish();
                                        progressDialog.dismiss();
                                        break;
                                }
                            };

                            // Cancelling the dialog, for example with the back button, is sent to
                            // the negative branch, so it behaves like answering no.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.file_with_same_name_already_exists))
                                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogClickListener)
                                    .setOnCancelListener(d -> dialogClickListener.onClick(d, DialogInterface.BUTTON_NEGATIVE)).show();
                        } else {
                            copyFile(fileName, request, context, progressDialog);
                        }
                    }
                } catch (IOException e) {
                    // Skips the message and the dismiss once the activity is finishing or
                    // destroyed, so nothing is shown on a screen that is going away.
                    if (!isDestroyed() && !isFinishing()) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_upaloding_file) + e.getMessage());
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_check_file_exists) + t.getMessage());
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Sends the copy request. Whatever the reply, the progress dialog is dismissed and the
     * activity finishes, and only a successful reply sets RESULT_OK before that.
     */
    private void copyFile(String fileName, CopyFileToConversationRequest request, Activity context, ProgressDialog progressDialog) {
        RetrofitServiceFactory.getMyDocumentsService().copyFileToConversation(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(context, getString(R.string.file_uploaded_successfully, fileName), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                } else {
                    try {
                        // handleError may throw IOException; it is then shown as an upload
                        // exception instead.
                        Utils.handleError(context, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                    }
                }
                // Runs after both branches, so an error reply also closes the screen once its
                // message has been shown.
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_check_file_exists) + t.getMessage());
                progressDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * A size the provider declares is checked first; the whole picked file is then read into
     * memory before the size check, so the limit is tested against the real byte count. The stream
     * is closed even if reading fails, and the IOException goes up to onActivityResult, which shows
     * it and finishes.
     */
    private void uploadFile(final Uri uri) throws IOException {
        final ContentResolver contentResolver = this.getContentResolver();
        if (Utils.doesDeclaredSizeExeedFileSizeLimit(contentResolver, uri)) {
            // The name is queried only for the dialog title, and the activity stays open behind
            // that dialog.
            showFileExeedsSizeLimitDialog(Utils.queryFileNameFromUri(contentResolver, uri));
            return;
        }
        final byte[] fileData;
        try (final InputStream inputStream = contentResolver.openInputStream(uri)) {
            fileData = ByteStreams.toByteArray(inputStream);
        }
        final String filename = Utils.queryFileNameFromUri(contentResolver, uri);

         // The whole byte array becomes the body, so contentLength() below equals fileData.length.
         // The media type is derived from the file name.
         final RequestBody file = RequestBody.create(fileData, Utils.getMediaType(filename));
        if (Utils.doesExeedFileSizeLimit(file.contentLength())) {
            showFileExeedsSizeLimitDialog(filename);
            return;
        }

        final Activity context = this;

        // Shown only after both size checks pass, so a rejected file never shows a progress
        // dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The same name check as in copyFileToConversation. The body built above is captured, so a
        // confirmed overwrite sends the bytes already read without opening the uri again.
        RetrofitServiceFactory.getFileService().
                fileExists(conversationId, filename).
                enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        try {
                            if (!response.isSuccessful()) {
                                progressDialog.dismiss();
                                Utils.handleError(context, response);
                            } else {
                                Boolean fileExists = response.body();
                                // A null body counts as no existing file, so the upload starts
                                // without asking.
                                if (fileExists != null && fileExists) {
                                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                sendUploadRequest(filename, file, context, progressDialog);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // As in the copy path, declining reports RESULT_OK
                                                // and finishes without sending anything.
                                                setResult(RESULT_OK);
                                                finish();
                                                progressDialog.dismiss();
                                                break;
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(getString(R.string.file_with_same_name_already_exists))
                                            .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                            .setNegativeButton(getString(R.string.no), dialogClickListener)
                                            .setOnCancelListener(d -> dialogClickListener.onClick(d, DialogInterface.BUTTON_NEGATIVE)).show();
                                } else {
                                    sendUploadRequest(filename, file, context, progressDialog);
                                }
                            }
                        } catch (IOException e) {
                            // The activity stays open here; only the progress dialog is closed.
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        // Guards the UI calls in case the callback arrives after the activity has
                        // begun finishing. isShowing avoids dismissing a dialog that is already
                        // gone.
                        if (!isDestroyed() && !isFinishing()) {
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_check_file_exists) + t.getMessage());
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Used by both size checks in uploadFile. Confirming only dismisses the alert and leaves the
     * activity open.
     */
    private void showFileExeedsSizeLimitDialog(String fileName) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(String.format(getString(R.string.file_exeeds_max_size_title), fileName))
                .setContentText(getString(R.string.file_exeeds_max_size))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);

        // The title view is looked up in the show listener, once the dialog's views exist. It is
        // switched to centred multi-line text so that a long file name in the title wraps instead
        // of being kept on one line.
        sweetAlertDialog.setOnShowListener(dialog -> {
            TextView tv = (TextView) sweetAlertDialog.findViewById(R.id.title_text);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setSingleLine(false);
        });
        sweetAlertDialog.show();
    }

    /**
     * Posts the file as the multipart part "file" together with the conversation id as a
     * plain-text part. The progress dialog is dismissed on every outcome, but the activity
     * finishes only when the server accepts the upload.
     */
    private void sendUploadRequest(String fileName, RequestBody file, Activity context, ProgressDialog progressDialog) {
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, file);
        RequestBody conversationIdBody = RequestBody.create(conversationId, Constants.PLAIN_TEXT_TYPE);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // On an error reply the activity stays open so the user can pick again from
                    // this screen's state.
                    if (!response.isSuccessful()) {
                        Utils.handleError(context, response);
                    } else {
                        Toast.makeText(context, getString(R.string.file_uploaded_successfully, fileName), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (IOException e) {
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_uplaoding_file) + t.getMessage());
                progressDialog.dismiss();
            }
        };

        RetrofitServiceFactory.getFileService().update(conversationIdBody, null, body).enqueue(callback);
    }
}
