/*
 * Handles the server reply to a message delete request, holding the fragment, service, list
 * position, activity and progress dialog it was built with. On success it clears the fragment's
 * paging cursor and at once requests the unified view again, passing the result to a
 * ConversationCallback for the same position. An error reply goes to Utils.handleError. The
 * progress dialog is closed after any HTTP reply, success or error.
 */
package com.ralnozo.bondle.conversation;

import android.app.ProgressDialog;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivitiesFragment$12 implements Callback<Void> {
    final ConversationDetailActivitiesFragment fragment;
    final ConversationService conversationService;
    final int position;
    final ConversationDetailActivity activity;
    final ProgressDialog progressDialog;

    ConversationDetailActivitiesFragment$12(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment, ConversationService conversationService, int i, ConversationDetailActivity conversationDetailActivity, ProgressDialog progressDialog) {
        this.fragment = conversationDetailActivitiesFragment;
        this.conversationService = conversationService;
        this.position = i;
        this.activity = conversationDetailActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // The cursor is reset before the reload below is enqueued.
            this.fragment.currentCursor = null;
            // The topic id is sent only while a topic is active, and the fragment's current page
            // size and messages-only flag are reused, so the reloaded list keeps the current
            // filters.
            this.conversationService.findUnifiedView(this.fragment.conversationId, null, this.fragment.activeTopic != null ? this.fragment.activeTopic.getId() : null, this.fragment.currentPageSize, this.fragment.showOnlyMessages).enqueue(this.fragment.new ConversationCallback(this.position));
        } else {
            try {
                // handleError can throw IOException, which is shown with the delete error text and
                // the exception message appended.
                Utils.handleError(this.activity, response);
            } catch (IOException e) {
                this.fragment.showError(this.fragment.getString(R.string.error_when_deleting_message) + e.getMessage());
            }
        }
        this.progressDialog.dismiss();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // The error is shown and the dialog dismissed only while the fragment still has its
        // binding and is neither detached nor being removed.
        if (this.fragment.binding != null && !this.fragment.isDetached() && !this.fragment.isRemoving()) {
            this.fragment.showError(this.fragment.getString(R.string.failure_when_deleting_message) + t.getMessage());
            this.progressDialog.dismiss();
        }
    }
}
