/*
 * Handles the reply to a check made before uploading a file, holding the file name, comment, file
 * bytes and activity until the upload is sent. An error reply goes to the fragment's
 * handleErrorResponse. If a successful reply carries a body, the user answers a yes/no dialog that
 * cannot be cancelled, and only Yes calls sendUploadRequest with true. If a successful reply has
 * no body, sendUploadRequest is called with false right away. Nothing happens once the fragment
 * has lost its binding, is detached or is being removed.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.FileDetails;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivitiesFragment$8 implements Callback<FileDetails> {
    final ConversationDetailActivitiesFragment fragment;
    final String finalFileName;
    final String comment;
    final byte[] targetArray;
    final Activity activity;

    ConversationDetailActivitiesFragment$8(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment, String fileName, String comment, byte[] contents, Activity activity) {
        this.fragment = conversationDetailActivitiesFragment;
        this.finalFileName = fileName;
        this.comment = comment;
        this.targetArray = contents;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
        // The same attached check guards the failure path, so no dialog or upload is started for a
        // fragment whose view is gone.
        if (!(this.fragment.binding == null || this.fragment.isDetached() || this.fragment.isRemoving())) {
            try {
                if (!response.isSuccessful()) {
                    this.fragment.handleErrorResponse(response);
                } else if (response.body() != null) {
                    // Both buttons share this listener. Only the positive button uploads, and either
                    // choice closes the dialog.
                    DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            this.fragment.sendUploadRequest(true, this.finalFileName, this.comment, this.targetArray, this.activity);
                        }
                        dialogInterface.dismiss();
                    };
                    // setCancelable(false) stops the back button or an outside tap from closing
                    // the dialog, so one of the two buttons must be pressed.
                    new AlertDialog.Builder(this.activity).setMessage(this.fragment.getString(R.string.file_matches_in_conversation)).setPositiveButton(this.fragment.getString(R.string.yes), listener).setNegativeButton(this.fragment.getString(R.string.no), listener).setCancelable(false).show();
                } else {
                    // A successful reply with an empty body sends the upload at once, with false
                    // as the first argument.
                    this.fragment.sendUploadRequest(false, this.finalFileName, this.comment, this.targetArray, this.activity);
                }
            } catch (IOException e) {
                // The IOException comes from handleErrorResponse and is shown with the upload
                // exception text.
                this.fragment.showError(this.fragment.getString(R.string.exception_when_uploading_file) + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<FileDetails> call, Throwable t) {
        if (!(this.fragment.binding == null || this.fragment.isDetached() || this.fragment.isRemoving())) {
            this.fragment.showError(this.fragment.getString(R.string.failure_when_check_file_exists) + t.getMessage());
        }
    }
}
