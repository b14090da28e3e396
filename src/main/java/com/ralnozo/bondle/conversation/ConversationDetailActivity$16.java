/*
 * Handles the reply to a request that changes the conversation's purpose. On success with a body,
 * it copies the returned purpose and topic onto the conversation and invalidates the options menu
 * so it is rebuilt. It then shows a success toast and refreshes the action bar title. An error
 * reply goes to Utils.handleError. The progress bar and the dialog are cleared after every reply
 * or failure.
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

class ConversationDetailActivity$16 implements Callback<ConversationDetails> {
    final ConversationDetailActivity activity;
    final Activity context;
    final DialogInterface dialog;

    ConversationDetailActivity$16(ConversationDetailActivity conversationDetailActivity, Activity activity, DialogInterface dialogInterface) {
        this.activity = conversationDetailActivity;
        this.context = activity;
        this.dialog = dialogInterface;
    }

    @Override
    public void onResponse(Call<ConversationDetails> call, Response<ConversationDetails> response) {
        try {
            if (response.isSuccessful()) {
                // conversationDetails is overwritten even when the body is null. In that case the
                // block below is skipped and no success toast is shown.
                this.activity.conversationDetails = response.body();
                if (this.activity.conversationDetails != null) {
                    this.activity.conversation.setPurpose(this.activity.conversationDetails.getPurpose());
                    // Invalidating the menu makes Android recreate it, so the menu is rebuilt
                    // after the purpose change.
                    this.activity.invalidateOptionsMenu();
                    this.activity.conversation.setTopic(this.activity.conversationDetails != null ? this.activity.conversationDetails.getTopic() : null);
                    Toast.makeText(this.context, R.string.con_purpose_edited_successfully, Toast.LENGTH_LONG).show();
                    this.activity.setActionBarTitle();
                }
            } else {
                Utils.handleError(this.context, response);
            }
        } catch (IOException e) {
            // IOException from handleError is shown with the purpose edit error text.
            Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.error_ehen_editing_con_purpose) + e.getMessage());
        }
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }

    @Override
    public void onFailure(Call<ConversationDetails> call, Throwable t) {
        // A network failure shows the purpose failure text and clears the spinner and dialog.
        Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.failure_when_editing_con_purpose) + t.getMessage());
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }
}
