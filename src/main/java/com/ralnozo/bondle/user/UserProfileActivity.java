/*
 * BondleApp.USER is the shared copy of the profile: onCreate draws it at once, and each successful
 * fetch in loadProfile replaces it before redrawing. Returning from the edit screen or the image
 * picker passes through onResume, so both end in a fresh fetch without reading any edit result. A
 * picked image is read fully into memory and posted as a multipart upload. A successful upload
 * calls loadProfile again, so the new avatar is drawn.
 */
package com.ralnozo.bondle.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.google.common.io.ByteStreams;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.UserDetailsChangeEvent;
import com.ralnozo.bondle.databinding.ActivityUserProfileBinding;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in user's profile, read again from the server on every resume. The edit button
 * opens EditUserProfileActivity; tapping the picture picks an image and uploads it as the new
 * profile picture.
 */
public class UserProfileActivity extends BaseAppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's answer; results with
     * other codes are ignored.
     */
    private static final int PICK_PICTURE = 50001;
    private ActivityUserProfileBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUserProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Started without asking for a result; the fetch in onResume picks up any saved change on
        // return.
        binding.editFab.setOnClickListener(v -> startActivity(new Intent(this, EditUserProfileActivity.class)));
        binding.profilePicture.setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_PICTURE);
        });
        // Draws the cached user straight away, so the screen is filled while the fetch from
        // onResume is still running.
        if (BondleApp.USER != null) {
            showUser(BondleApp.USER);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Fetches the profile, keeps it as BondleApp.USER and in the stored credentials, and tells
     * listeners that the user's details changed.
     */
    void loadProfile() {
        RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A 2xx answer with no body yields a null body and is treated like an error,
                // showing the same message.
                if (response.isSuccessful() && response.body() != null) {
                    // USER is replaced before the event is posted, so a subscriber reading
                    // BondleApp.USER already sees the new profile.
                    BondleApp.USER = response.body();
                    BondleCredentialsManager.updateUser(getApplicationContext(), BondleApp.USER);
                    EventBus.getDefault().post(new UserDetailsChangeEvent());
                    // The answer can arrive after the activity is destroyed. Storing and posting
                    // still happen then, but the views are drawn only while the activity exists.
                    if (!isDestroyed()) {
                        showUser(BondleApp.USER);
                    }
                } else {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_get_user_profile));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_get_user_profile));
            }
        });
    }

    void showUser(User user) {
        binding.firstNameText.setText(user.getFirstName());
        binding.lastNameText.setText(user.getLastName());
        binding.emailText.setText(user.getEmail());
        binding.phoneText.setText(user.getPhone());
        // The country is kept as its ISO code, e.g. "ES", and shown by name.
        binding.countryText.setText(TextUtils.isEmpty(user.getCountry()) ? ""
                : new Locale("", user.getCountry()).getDisplayCountry());
        // A null or empty avatar shows the placeholder drawable directly; otherwise Glide shows
        // the placeholder until the image has loaded.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.gravatar).into(binding.profilePicture);
        } else {
            binding.profilePicture.setImageResource(R.drawable.gravatar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, and results lacking data or a Uri, end without any message.
        if (requestCode == PICK_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadPicture(data.getData());
        }
    }

    /**
     * Sends the picked image as the multipart part "file"; the profile is read again afterwards.
     */
    void uploadPicture(Uri uri) {
        byte[] bytes;
        // try-with-resources closes the stream even when reading fails; a read error shows a
        // message and sends nothing.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // The whole image is held in memory as one byte array before the upload starts.
            bytes = ByteStreams.toByteArray(inputStream);
        } catch (IOException e) {
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.cant_read_file));
            return;
        }
        String fileName = Utils.queryFileNameFromUri(getContentResolver(), uri);
        String mimeType = getContentResolver().getType(uri);
        RequestBody body = RequestBody.create(bytes, MediaType.parse(mimeType != null ? mimeType : "image/*"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, body);
        RetrofitServiceFactory.getUserService().updateProfilePic(part).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Fetching again refreshes BondleApp.USER, so the uploaded picture is drawn
                    // from the refreshed profile.
                    loadProfile();
                } else {
                    // Uses the same error texts as the edit screen; an IOException from
                    // getErrorMessage falls back to the message without detail.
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
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_updaing_user_profile) + t.getMessage());
            }
        });
    }
}
