/*
 * Receives the result of the device-registration request that LoginActivity.retrievedAdvertisingId
 * sends. A successful response is not read at all. An error status or a transport failure is only
 * logged, so nothing in the login flow waits on or reacts to this call.
 */
package com.ralnozo.bondle.security;

import com.ralnozo.bondle.model.CreateUserDeviceResponse;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CreateUserDeviceCallback implements Callback<CreateUserDeviceResponse> {

    final LoginActivity loginActivity;

    CreateUserDeviceCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(Call<CreateUserDeviceResponse> call, Response<CreateUserDeviceResponse> response) {
        try {
            if (!response.isSuccessful()) {
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null) {
                    // Reading the error body with string() can throw IOException, which the catch
                    // below logs in place of the body.
                    Logger.e("Error when creating the user device: " + responseBody.string());
                } else {
                    Logger.e("Error when creating the user device, no message");
                }
            }
        } catch (IOException e) {
            Logger.e("Error when creating the user device: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Call<CreateUserDeviceResponse> call, Throwable t) {
        Logger.e("Failure when creating the user device: " + t.getMessage());
    }
}
