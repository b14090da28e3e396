/*
 * Handles the reply to a request to leave the conversation. A successful reply finishes the
 * activity after its transition. An error reply goes to Utils.handleError, and any IOException it
 * throws is shown as a long error message on the coordinator layout. The progress bar is hidden
 * and the dialog that started the request is dismissed in every outcome, including network
 * failure.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConversationDetailActivity$10 implements Callback<Void> {
    final ConversationDetailActivity activity;
    final Activity context;
    final DialogInterface dialog;

    ConversationDetailActivity$10(ConversationDetailActivity conversationDetailActivity, Activity activity, DialogInterface dialogInterface) {
        this.activity = conversationDetailActivity;
        this.context = activity;
        this.dialog = dialogInterface;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            this.activity.supportFinishAfterTransition();
        } else {
            try {
                Utils.handleError(this.context, response);
            } catch (IOException e) {
                Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.error_to_leave_conversation) + e.getMessage());
            }
        }
        // These run after the finish request too, so the spinner and dialog are cleared on the
        // success path as well.
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A network failure shows its own leave error text and then clears the same two views as a
        // reply does.
        Utils.showLongErrorMessage(this.activity.binding.coordinatorLayout, this.activity.getString(R.string.failure_to_leave_conversatioon) + t.getMessage());
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
    }
}
