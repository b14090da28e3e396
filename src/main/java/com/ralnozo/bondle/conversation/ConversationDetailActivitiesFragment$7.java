/*
 * Handles the reply to a file upload. On success it shows a toast with the uploaded file name and
 * refreshes the fragment's messages. On an error reply it passes the response to the fragment's
 * handleErrorResponse. The progress bar is hidden after any reply that arrives while the view
 * binding still exists.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralnozo.bondle.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivitiesFragment$7 implements Callback<ResponseBody> {
    final ConversationDetailActivitiesFragment fragment;
    final Context context;
    final String fileName;

    ConversationDetailActivitiesFragment$7(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment, Context context, String fileName) {
        this.fragment = conversationDetailActivitiesFragment;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A null binding means the fragment's view is gone. Nothing is shown, and the progress
        // bar, which is reached through the binding, is left alone.
        if (this.fragment.binding == null) {
            return;
        }
        if (response.isSuccessful()) {
            // The file name is filled into the string resource.
            Toast.makeText(this.context, this.fragment.getString(R.string.file_uploaded_successfully, this.fileName), Toast.LENGTH_LONG).show();
            this.fragment.refreshMessages();
        } else {
            try {
                // handleErrorResponse can throw IOException; that case shows the upload exception
                // text with the message appended.
                this.fragment.handleErrorResponse(response);
            } catch (IOException e) {
                this.fragment.showError(this.fragment.getString(R.string.exception_when_uploading_file) + e.getMessage());
            }
        }
        // The progress bar is hidden on every server response, success or error.
        this.fragment.binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network failure uses the same upload error text, but only while the fragment is
        // attached and not being removed. The progress bar is hidden inside that check.
        if (this.fragment.binding != null && !this.fragment.isDetached() && !this.fragment.isRemoving()) {
            this.fragment.showError(this.fragment.getString(R.string.exception_when_uploading_file) + t.getMessage());
            this.fragment.binding.progressBar.setVisibility(View.GONE);
        }
    }
}
