/*
 * Handles the reply to a request to close the conversation. The progress bar is hidden and the
 * dialog dismissed first. Then a successful reply finishes the activity after its transition, and
 * an error reply goes to Utils.handleError. An IOException from handleError is shown as a long
 * error message on the coordinator layout.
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

class ConversationDetailActivity$11 implements Callback<Void> {
    final ConversationDetailActivity activity;
    final DialogInterface dialog;
    final AppCompatActivity context;

    ConversationDetailActivity$11(ConversationDetailActivity conversationDetailActivity, DialogInterface dialogInterface, AppCompatActivity appCompatActivity) {
        this.activity = conversationDetailActivity;
        this.dialog = dialogInterface;
        this.context = appCompatActivity;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Done before the branch, so both the success and error paths start with the spinner gone
        // and the dialog closed.
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
        if (response.isSuccessful()) {
            this.activity.supportFinishAfterTransition();
        } else {
            try {
                Utils.handleError(this.context, response);
            } catch (IOException e) {
                // IOException from handleError is shown with the close error text and the
                // exception message.
                Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.erro_while_closing_conversation) + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A network failure shows the close failure text, then hides the progress bar and
        // dismisses the dialog.
        Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.failure_to_close_conversation) + t.getMessage());
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }
}
