/*
 * Fills the form from BondleApp.USER in onCreate. On the save button it validates the first name,
 * builds an UpdateProfileRequest from all four inputs and sends it asynchronously through the user
 * service. The save button stays disabled while the request runs and is enabled again in every
 * callback path. BondleApp.USER itself is never written here.
 */
package com.ralnozo.bondle.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityEditUserProfileBinding;
import com.ralnozo.bondle.model.UpdateProfileRequest;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in user's first and last name, phone and country (picked with the country code
 * picker, kept as its ISO code). A first name is required. Finishes with RESULT_OK once saved;
 * UserProfileActivity reads the profile again when it resumes.
 */
public class EditUserProfileActivity extends BaseAppCompatActivity {
    private ActivityEditUserProfileBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditUserProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // When BondleApp.USER is null, the form starts empty and the country picker keeps whatever
        // it shows by default.
        User user = BondleApp.USER;
        if (user != null) {
            binding.firstNameEditText.setText(user.getFirstName());
            binding.lastNameEditText.setText(user.getLastName());
            binding.phoneEditText.setText(user.getPhone());
            // A null or empty country code is skipped, so the picker is never asked to select a
            // blank code.
            if (!TextUtils.isEmpty(user.getCountry())) {
                binding.ccp.setCountryForNameCode(user.getCountry());
            }
        }
        binding.saveButton.setOnClickListener(v -> saveProfile());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    void saveProfile() {
        // Trimming first means a name of only spaces, such as "   ", becomes "" and is rejected;
        // the other fields may be empty.
        String firstName = binding.firstNameEditText.getText().toString().trim();
        if (firstName.isEmpty()) {
            binding.firstNameLayout.setError(getString(R.string.first_name_must_not_be_empty));
            return;
        }
        // Clears an error left by an earlier rejected attempt.
        binding.firstNameLayout.setError(null);
        Utils.hideKeyboard(binding.firstNameEditText, this);
        UpdateProfileRequest request = new UpdateProfileRequest();
        request.setFirstName(firstName);
        request.setLastName(binding.lastNameEditText.getText().toString().trim());
        request.setPhone(binding.phoneEditText.getText().toString().trim());
        // The country always comes from the picker's current selection, whether or not the user
        // changed it.
        request.setCountry(binding.ccp.getSelectedCountryNameCode());
        // Disabled before enqueueing, so a second tap cannot send a duplicate request while this
        // one runs.
        binding.saveButton.setEnabled(false);
        RetrofitServiceFactory.getUserService().updateProfile(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                binding.saveButton.setEnabled(true);
                if (response.isSuccessful()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // getErrorMessage declares IOException; when it throws, the fallback message
                    // without server detail is shown instead.
                    try {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, String.format(
                                getString(R.string.unable_to_update_user_profile), Utils.getErrorMessage(response)));
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_update_user_profile_no_error_message));
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                binding.saveButton.setEnabled(true);
                // The throwable's message is appended by string concatenation, so a null message
                // appears as the text null.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_updaing_user_profile) + t.getMessage());
            }
        });
    }
}
