/*
 * Shows dialogs that rename, delete or archive files, and sends the chosen action to remote
 * services through asynchronous Retrofit calls. Renaming splits the current name at its last dot
 * and lets the user edit only the base part. It first asks the server whether the new name already
 * exists, and renames only when no match comes back. A non-null conversationId sends both steps to
 * the conversation file service; otherwise the my-documents service is used. Each caller's
 * FileOptionsCallback.onSuccess runs only after the final server call succeeds, and every failure
 * path reports through Utils helpers instead.
 */
package com.ralnozo.bondle.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.model.RenameFileResponse;
import com.ralnozo.bondle.service.FileService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no fields, so each method depends only on the activity, views and ids passed in, and one
 * instance can serve any screen.
 */
public class FileOptionsHelper {

    /**
     * Called only when the last request of an operation succeeds; cancelling a dialog, an existing
     * name or any error never calls it.
     */
    public interface FileOptionsCallback {
        void onSuccess();
    }

    /**
     * A null progress bar is accepted and ignored, so callers without a progress indicator may
     * pass null.
     */
    void showProgress(ProgressBar progressBar) {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    void hideProgress(ProgressBar progressBar) {
    }

    /**
     * Builds and shows the rename dialog and returns at once; no network call happens until OK is
     * pressed. A null name makes lastIndexOf throw inside the try below, and that is reported as a
     * processing error instead of crashing. fileId picks the file, conversationId picks the
     * service, and folderId narrows the name check.
     */
    public void renameDocument(final String name
            , final String fileId, final String conversationId, final String folderId, final FileOptionsCallback callback, final ProgressBar progressBar, final Activity activity, CoordinatorLayout coordinatorLayout) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getString(R.string.title_rename_file));

        // The layout is inflated with no parent because the dialog supplies its own container. It
        // must contain R.id.edittext, or the null view fails at setTypeface and lands in the catch
        // at the end.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.input_dialog, null);
        alertDialogBuilder.setView(dialogView);

        try {
            // A name without a dot is shown whole. For "report.v2.pdf" this gives "report.v2".
            int dot = name.lastIndexOf('.');
            String sampleName = dot >= 0 ? name.substring(0, dot) : name;
            // Everything after the last dot, so "report.v2.pdf" gives "pdf"; "notes." and a name
            // without a dot give an empty extension.
            String documentExtension = dot >= 0 ? name.substring(dot + 1) : "";
            final EditText input = (EditText) dialogView.findViewById(R.id.edittext);
            input.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", activity));
            input.setText(sampleName);
            // Puts the caret at the end of the base name: for "report.v2" the selection index is
            // 9, just after the "2".
            input.setSelection(sampleName.length());

            // Reads the field's text at click time, not when the dialog was built, so whatever the
            // user typed is what gets checked and sent.
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok), (dialog, id) -> {
                FileService fileService = RetrofitServiceFactory.getFileService();
                String documentName = input.getText().toString();
                // Only a zero-length entry is rejected; a name of spaces such as "  " has length 2
                // and goes on to the server check.
                if (!TextUtils.isEmpty(documentName)) {
                    showProgress(progressBar);
                    // A non-null conversationId uses the conversation FileService for both the
                    // lookup and the rename; a null one uses the my-documents service further
                    // down.
                    if(conversationId != null) {
                        // The dot and the old extension are always appended, even when the
                        // extension is empty. For "notes", an entry of "memo" becomes "memo.", and
                        // typing "a.pdf" for a pdf file gives "a.pdf.pdf".
                        fileService.findByName(conversationId, documentName + "." + documentExtension, folderId).enqueue(new Callback<FileDetails>() {
                            @Override
                            public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                                // A non-success status goes to Utils.handleError; if that throws,
                                // its message is shown after the error_when_checking_doc_name
                                // text.
                                if (!response.isSuccessful()) {
                                    try {
                                        Utils.handleError(activity, response);
                                    } catch (Exception e) {
                                        Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.error_when_checking_doc_name) + e.getMessage());
                                    }
                                    hideProgress(progressBar);
                                } else {
                                    FileDetails fileDetails = response.body();
                                    // A successful lookup with no body means no file has this
                                    // name, so the rename may go ahead; any returned FileDetails
                                    // means the name is taken.
                                    if (fileDetails == null) {
                                        // Rebuilds the same name that was just checked, so the
                                        // rename sends exactly what passed the existence check.
                                        String finalFileName = input.getText().toString().concat(".").concat(documentExtension);
                                        fileService.renameFile(fileId, conversationId, finalFileName).enqueue(new Callback<RenameFileResponse>() {
                                            @Override
                                            public void onResponse(Call<RenameFileResponse> call, Response<RenameFileResponse> response) {
                                                if (response.isSuccessful()) {
                                                    // The callback runs before the progress step on the
                                                    // next line, so a listener that reloads data starts
                                                    // while the request chain is finishing.
                                                    callback.onSuccess();
                                                } else {
                                                    try {
                                                        Utils.handleError(activity, response);
                                                    } catch (Exception e) {
                                                        Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.error_renaming_file) + e.getMessage());
                                                    }
                                                }
                                                hideProgress(progressBar);
                                            }

                                            @Override
                                            public void onFailure(Call<RenameFileResponse> call, Throwable t) {
                                                Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.exception_when_renaming_file) + t.getMessage());
                                                hideProgress(progressBar);
                                            }
                                        });
                                    } else {
                                        // The name is already in use, so no rename request is
                                        // sent.
                                        Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.document_name_exists));
                                        hideProgress(progressBar);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<FileDetails> call, Throwable t) {
                                Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.failure_checking_doc_name) + t.getMessage());
                                hideProgress(progressBar);
                            }
                        });

                    } else {
                        // The my-documents lookup takes a request object instead of path
                        // arguments, and the folder id is set on it only when one was given.
                        FindFileRequest findFileRequest = new FindFileRequest();
                        findFileRequest.setFileName(documentName + "." + documentExtension);

                        if(folderId != null) {
                            findFileRequest.setFolderId(folderId);
                        }

                        RetrofitServiceFactory.getMyDocumentsService().find(findFileRequest).enqueue(new Callback<FindMyFileResponse>() {
                            @Override
                            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                                // The catch below handles an IOException raised inside, such as
                                // while Utils.getErrorMessage reads the error response.
                                try {
                                    if(!response.isSuccessful()) {
                                        Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.exception_when_checking_name) + Utils.getErrorMessage(response));
                                        hideProgress(progressBar);
                                    } else {
                                        FindMyFileResponse fileDetailsResponse = response.body();
                                        // Unlike the conversation path, a clash is signalled by
                                        // the isFound flag. A missing body or isFound false both
                                        // count as free, and the rename follows.
                                        if (fileDetailsResponse != null && fileDetailsResponse.isFound()) {
                                            Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.document_name_exists));
                                            hideProgress(progressBar);
                                        } else {
                                            String finalRenamedDocument = input.getText().toString().concat(".").concat(documentExtension);
                                            // The my-documents rename takes only the file id and
                                            // the new full name, with no conversation id.
                                            RetrofitServiceFactory.getMyDocumentsService().renameFile(fileId, finalRenamedDocument).enqueue(new Callback<RenameFileResponse>() {
                                                @Override
                                                public void onResponse(Call<RenameFileResponse> call, Response<RenameFileResponse> response) {
                                                    if (response.isSuccessful()) {
                                                        callback.onSuccess();
                                                    } else {
                                                        try {
                                                            Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.unable_to_rename_file) + Utils.getErrorMessage(response));
                                                        } catch (IOException e) {
                                                            // If the error text cannot be read, it is only
                                                            // logged, and the user sees no message for this
                                                            // failure.
                                                            Logger.e("RenameFile", e.getMessage());
                                                        }
                                                    }
                                                    hideProgress(progressBar);
                                                }

                                                @Override
                                                public void onFailure(Call<RenameFileResponse> call, Throwable t) {
                                                    Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.exception_when_renaming_file) + t.getMessage());
                                                    hideProgress(progressBar);
                                                }
                                            });
                                        }
                                    }
                                } catch(IOException e) {
                                    Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.exception_when_checking_name)  + e.getMessage());
                                    hideProgress(progressBar);
                                }
                            }


                            @Override
                            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                                Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.failure_checking_doc_name) + t.getMessage());
                                hideProgress(progressBar);
                            }
                        });

                    }

                } else {
                    // An empty entry closes the dialog and shows an error; no request is sent and
                    // the callback is not called.
                    dialog.dismiss();
                    Utils.showLongErrorMessage(coordinatorLayout, activity.getString(R.string.Document_must_not_be_empty));
                }

            });
            // Cancel only closes the dialog; nothing is sent.
            alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch(Exception e) {
            Logger.e("Unable to rename document");
            Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.error_processing_doc_name));
        }

    }

    /**
     * Asks for confirmation, then archives every id in fileIds for one conversation with a single
     * batchDelete request. The list is passed on as given, so its order and any duplicates reach
     * the server unchanged.
     */
    public void batchDelete(final List<String> fileIds, final String conversationId,final ProgressBar progressBar, final Activity activity, final FileOptionsCallback callback, boolean myDocument, CoordinatorLayout coordinatorLayout) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getString(R.string.delete_conversation_document_confirm_title));
        alertDialogBuilder.setMessage(activity.getString(R.string.delete_batch_conversation_document_confirm_message));

            // This button and the messages below use literal text, while the other dialogs use
            // string resources.
            alertDialogBuilder.setPositiveButton("Archive", (dialog, id) -> {
                showProgress(progressBar);
                RetrofitServiceFactory.getFileService().batchDelete(conversationId,fileIds).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            // The caller is notified first, then a long toast confirms the
                            // archive.
                            callback.onSuccess();
                            Toast.makeText(activity, "Selected Documents has been archived", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // A failed status goes to Utils.handleError; anything it throws is
                                // shown with the exception message appended.
                                Utils.handleError(activity, response);
                            } catch (Exception e) {
                                Utils.showLongErrorMessage(coordinatorLayout,"Error when archiving documents: " + e.getMessage());
                            }
                        }
                        hideProgress(progressBar);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A transport failure, such as no connection, arrives here instead of
                        // onResponse and only shows its message.
                        Utils.showLongErrorMessage(coordinatorLayout,"Failure when archiving document: " + t.getMessage());
                        hideProgress(progressBar);
                    }
                });

            });

        // Cancel closes the dialog without any request.
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * conversationDocument chooses the action. When false, a my-documents file is deleted through
     * the batch endpoint. When true, a conversation file is sent to FileService.delete under an
     * archive label. name appears only in the my-documents confirmation text.
     */
    public void deleteDocument(final String fileId, final String name,final ProgressBar progressBar, final Activity activity, final FileOptionsCallback callback, boolean conversationDocument, CoordinatorLayout coordinatorLayout) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        if(!conversationDocument) {
            alertDialogBuilder.setTitle(activity.getString(R.string.delete_my_document_confirm_title));
            // String.format puts the file name into the placeholder of the localized confirmation
            // message.
            alertDialogBuilder.setMessage(String.format(activity.getString(R.string.delete_my_document_confirm_message), name));
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.delete), (dialog, id) -> {
                showProgress(progressBar);
                // The my-documents service offers only a batch delete here, so the single id is
                // wrapped in a one-element list.
                List<String> fileIds = new ArrayList<>();
                fileIds.add(fileId);
                RetrofitServiceFactory.getMyDocumentsService().batchDeleteFileInMyDocument(fileIds).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess();
                            // The success toast appears after the caller has been notified.
                            Toast.makeText(activity, activity.getString(R.string.document_has_been_deleted), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                Utils.handleError(activity, response);
                            } catch (Exception e) {
                                Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.error_deleting_document) + e.getMessage());
                            }
                        }
                        hideProgress(progressBar);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure shows the failure text with the throwable's message
                        // appended.
                        Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.failure_deleteing_document) + t.getMessage());
                        hideProgress(progressBar);
                    }
                });

            });
            alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            alertDialogBuilder.setTitle(activity.getString(R.string.delete_conversation_document_confirm_title));
            // Unlike the other branch, this confirmation text does not include the file name.
            alertDialogBuilder.setMessage(activity.getString(R.string.delete_conversation_document_confirm_message));

            alertDialogBuilder.setPositiveButton(activity.getString(R.string.archive), (dialog, id) -> {
                showProgress(progressBar);
                // The conversation branch sends only the file id; no conversation id is passed to
                // delete.
                RetrofitServiceFactory.getFileService().delete(fileId).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess();
                            // A successful call shows the archived message, not a deleted one, to
                            // match the button label.
                            Toast.makeText(activity, activity.getString(R.string.doc_archived), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                Utils.handleError(activity, response);
                            } catch (Exception e) {
                                Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.error_deleting_document) + e.getMessage());
                            }
                        }
                        hideProgress(progressBar);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A transport failure here shows the same failure text as the my-documents
                        // branch.
                        Utils.showLongErrorMessage(coordinatorLayout,activity.getString(R.string.failure_deleteing_document) + t.getMessage());
                        hideProgress(progressBar);
                    }
                });

            });
            alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }


}
