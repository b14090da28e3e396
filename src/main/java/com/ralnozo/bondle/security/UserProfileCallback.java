/*
 * Handles the server profile request that LoginActivity.getUserProfile sends when no stored user
 * with an email exists. A non-null profile is passed to onUserLoaded and then stored. An error
 * status is only logged, and the flow stops there. A transport failure while the activity is alive
 * schedules another attempt after one second and shows a toast when offline.
 */
package com.ralnozo.bondle.security;

import android.os.Handler;
import android.widget.Toast;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserProfileCallback implements Callback<User> {

    final LoginActivity loginActivity;

    UserProfileCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        if (response.isSuccessful()) {
            User user = response.body();
            if (user != null) {
                // fetchProfile is false because this object is already the server copy, so no
                // second profile request is made.
                loginActivity.onUserLoaded(user,false);
                BondleCredentialsManager.updateUser(loginActivity.getApplicationContext(), user);
            }
        } else {
            try {
                ResponseBody errorBody = response.errorBody();
                Logger.e("Unable to get user profile from server: " + response.code() + ((errorBody != null) ? " - " + errorBody.string() : ""));
            } catch (IOException e) {
                Logger.e("Unable to get user profile from server: " + response.code());
            }
        }
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        if (!loginActivity.isDestroyed() && !loginActivity.isFinishing()) {
            // The retry repeats every second for as long as the request keeps failing and the
            // activity is alive at failure time.
            new Handler().postDelayed(() -> {
                // processing must be reset before the call, or getUserProfile would return at its
                // guard and the retry would do nothing.
                loginActivity.processing = false;
                loginActivity.getUserProfile();
            }, 1000);

            if (!Utils.isOnline(loginActivity)) {
                Toast.makeText(loginActivity, loginActivity.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
            Logger.e("Failure when getting user profile from server: " + t.getMessage());
        }
    }
}
