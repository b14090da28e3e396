/*
 * Handles the reply to a file delete request. A successful reply only clears the fragment's paging
 * cursor, and an error reply goes to Utils.handleError. The progress dialog is closed after every
 * HTTP reply.
 */
package com.ralnozo.bondle.conversation;

import android.app.ProgressDialog;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivitiesFragment$13 implements Callback<Void> {
    final ConversationDetailActivitiesFragment fragment;
    final ProgressDialog progressDialog;

    ConversationDetailActivitiesFragment$13(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment, ProgressDialog progressDialog) {
        this.fragment = conversationDetailActivitiesFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // No reload is requested here; only the cursor is reset.
            this.fragment.currentCursor = null;
        } else {
            try {
                Utils.handleError(this.fragment.getActivity(), response);
            } catch (IOException e) {
                // Raised by handleError; shown with the file delete error text.
                this.fragment.showError(this.fragment.getString(R.string.error_when_deleting_file) + e.getMessage());
            }
        }
        this.progressDialog.dismiss();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A network failure is reported, and the dialog closed, only while the fragment is still
        // attached and has a live binding.
        if (this.fragment.binding != null && !this.fragment.isDetached() && !this.fragment.isRemoving()) {
            this.fragment.showError(this.fragment.getString(R.string.failure_when_deleting_file) + t.getMessage());
            this.progressDialog.dismiss();
        }
    }
}
