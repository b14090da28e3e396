/*
 * Handles the reply to a request to reopen the conversation, in the same shape as the close
 * handler. The progress bar and the dialog are cleared first. A successful reply then finishes the
 * activity after its transition, and an error reply goes to Utils.handleError, with an IOException
 * shown as a long error message.
 */
package com.ralnozo.bondle.conversation;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivity$12 implements Callback<Void> {
    final ConversationDetailActivity activity;
    final DialogInterface dialog;
    final AppCompatActivity context;

    ConversationDetailActivity$12(ConversationDetailActivity conversationDetailActivity, DialogInterface dialogInterface, AppCompatActivity appCompatActivity) {
        this.activity = conversationDetailActivity;
        this.dialog = dialogInterface;
        this.context = appCompatActivity;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Cleared before branching, so the error message from handleError appears with the dialog
        // already gone.
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
        if (response.isSuccessful()) {
            this.activity.supportFinishAfterTransition();
        } else {
            try {
                Utils.handleError(this.context, response);
            } catch (IOException e) {
                // IOException from handleError is shown with the reopen error text.
                Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.error_to_reopen_con) + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A network failure shows the reopen failure text, then clears the same two views.
        Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.failure_when_reopen_con) + t.getMessage());
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }
}
