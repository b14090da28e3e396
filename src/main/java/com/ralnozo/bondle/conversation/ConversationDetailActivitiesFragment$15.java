/*
 * Handles the reply to a message edit request. On success it resets the fragment's paging cursor
 * and reloads the unified view with the current topic, page size and messages-only filter. The
 * result goes to a ConversationCallback for the edited position. An error reply goes to
 * Utils.handleError. After any HTTP reply, the keyboard opened for the edit field is hidden.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.widget.EditText;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivitiesFragment$15 implements Callback<Void> {
    final ConversationDetailActivitiesFragment fragment;
    final ConversationService conversationService;
    final int position;
    final Activity activity;
    final EditText input;

    ConversationDetailActivitiesFragment$15(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment, ConversationService conversationService, int i, Activity activity, EditText editText) {
        this.fragment = conversationDetailActivitiesFragment;
        this.conversationService = conversationService;
        this.position = i;
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            this.fragment.currentCursor = null;
            this.conversationService.findUnifiedView(this.fragment.conversationId, null, this.fragment.activeTopic != null ? this.fragment.activeTopic.getId() : null, this.fragment.currentPageSize, this.fragment.showOnlyMessages).enqueue(this.fragment.new ConversationCallback(this.position));
        } else {
            try {
                Utils.handleError(this.activity, response);
            } catch (IOException e) {
                // IOException from handleError is shown with the edit error text.
                this.fragment.showError(this.fragment.getString(R.string.error_when_editing_message) + e.getMessage());
            }
        }
        // Runs after both success and error replies, but onFailure does not call it.
        Utils.hideKeyboard(this.input, this.activity);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // The failure message is shown only while the fragment's binding exists and the fragment
        // is not detached or being removed.
        if (this.fragment.binding != null && !this.fragment.isDetached() && !this.fragment.isRemoving()) {
            this.fragment.showError(this.fragment.getString(R.string.failure_when_editing_message) + t.getMessage());
        }
    }
}
