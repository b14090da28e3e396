/*
 * Handles the reply to a request that renames the conversation. A successful reply replaces the
 * activity's conversationDetails with the returned body, copies its topic onto the conversation,
 * shows a success toast and refreshes the action bar title. An error reply goes to
 * Utils.handleError. The progress bar is hidden and the dialog dismissed after every reply or
 * failure.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.ConversationDetails;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivity$15 implements Callback<ConversationDetails> {
    final ConversationDetailActivity activity;
    final Activity context;
    final DialogInterface dialog;

    ConversationDetailActivity$15(ConversationDetailActivity conversationDetailActivity, Activity activity, DialogInterface dialogInterface) {
        this.activity = conversationDetailActivity;
        this.context = activity;
        this.dialog = dialogInterface;
    }

    @Override
    public void onResponse(Call<ConversationDetails> call, Response<ConversationDetails> response) {
        try {
            if (response.isSuccessful()) {
                // conversationDetails is overwritten even when the body is null; the topic then
                // becomes null through the check below.
                this.activity.conversationDetails = response.body();
                this.activity.conversation.setTopic(this.activity.conversationDetails != null ? this.activity.conversationDetails.getTopic() : null);
                Toast.makeText(this.context, R.string.con_name_edited_successfully, Toast.LENGTH_LONG).show();
                // Called last, once the conversation already holds the new topic.
                this.activity.setActionBarTitle();
            } else {
                Utils.handleError(this.context, response);
            }
        } catch (IOException e) {
            // One catch covers the IOException that handleError can throw on an error reply.
            Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.error_when_editing_con_name) + e.getMessage());
        }
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }

    @Override
    public void onFailure(Call<ConversationDetails> call, Throwable t) {
        // A network failure shows the rename failure text, then hides the progress bar and
        // dismisses the dialog.
        Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.failure_when_editing_the_con_name) + t.getMessage());
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }
}
