/*
 * Handles the result of the profile-name update sent from ConversationActivity's first-name
 * dialog. On success it writes both names into the in-memory user, persists that user and rebuilds
 * the drawer header. On failure it shows an error in the activity's coordinator layout. In every
 * case it hides the progress bar that the dialog showed.
 */
package com.ralnozo.bondle.conversation;

import android.view.View;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileNameCallback implements Callback<Void> {

    /**
     * The activity is held for its binding and its drawer setup; the names are kept so they can be
     * applied once the server accepts them.
     */
    final ConversationActivity activity;
    final String firstName;
    final String lastName;

    ProfileNameCallback(ConversationActivity activity, String firstName, String lastName) {
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        activity.binding.progressBar.setVisibility(View.INVISIBLE);
        if (response.isSuccessful()) {
            // lastName may be the stored value used when the dialog's last-name field was left
            // blank.
            BondleApp.USER.setFirstName(firstName);
            BondleApp.USER.setLastName(lastName);
            BondleCredentialsManager.updateUser(activity.getApplicationContext(), BondleApp.USER);
            activity.setUpDrawer();
        } else {
            try {
                if (response.errorBody() != null) {
                    // The server's error text is formatted into the string resource.
                    Utils.showLongErrorMessage(activity.binding.coordinatorLayout, String.format(activity.getString(R.string.unable_to_update_user_profile), response.errorBody().string()));
                } else {
                    Utils.showLongErrorMessage(activity.binding.coordinatorLayout, activity.getString(R.string.unable_to_update_user_profile_no_error_message));
                }
            } catch (IOException exception) {
                Utils.showLongErrorMessage(activity.binding.coordinatorLayout, activity.getString(R.string.unable_to_update_user_profile_no_error_message));
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        activity.binding.progressBar.setVisibility(View.INVISIBLE);
        Utils.showLongErrorMessage(activity.binding.coordinatorLayout, activity.getString(R.string.failure_when_updaing_user_profile) + t.getMessage());
    }
}
