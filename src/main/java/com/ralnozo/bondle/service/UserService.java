/*
 * Declares the Retrofit calls for the current user's account: reading and updating the profile,
 * uploading a picture, looking up users by email, subscription actions, logout, settings and a
 * secret lookup. Each returns an unstarted Call built on RetrofitServiceFactory's shared client.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.FindUsersResponse;
import com.ralnozo.bondle.model.Me;
import com.ralnozo.bondle.model.SubscriptionPortalSession;
import com.ralnozo.bondle.model.UpdateProfileNameRequest;
import com.ralnozo.bondle.model.UpdateProfileRequest;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.model.UserSettingsRequest;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserService {

    @GET("api/users/me")
    Call<Me> getMe();

    @GET("api/users/my/profile")
    Call<User> getUserProfile();

    @PATCH("api/users/my/profile")
    Call<Void> updateProfile(@Body UpdateProfileRequest updateProfileRequest);
    
    @PATCH("api/users/my/profile-name")
    Call<Void> updateProfileName(@Body UpdateProfileNameRequest updateProfileNameRequest);

    /**
     * The 1800 s timeout headers lift the 15 s defaults for this upload, as for document uploads.
     */
    @Multipart
    @Headers({"CONNECT_TIMEOUT:1800",
            "READ_TIMEOUT:1800",
            "WRITE_TIMEOUT:1800"})
    @POST("api/users/my/picture")
    Call<Void> updateProfilePic(@Part MultipartBody.Part file);
    /**
     * Each address becomes its own emailAddresses[] query pair.
     */
    @GET("api/users/find-users-in-bondle")
    Call<FindUsersResponse> findUsers(@Query("emailAddresses[]") List<String> emails);

    @POST("api/users/sub-portal-url")
    Call<SubscriptionPortalSession> createUrlForSubscriptionPortalSession();

    @PATCH("api/users/upgrade-subscription-plan-smart-to-protrial")
    Call<Void> startFreeTrial();

    @POST("api/users/email-upgrade-pro")
    Call<Void> emailUpgradePro();

    @POST("api/users/logout")
    Call<Void> logout();

    /**
     * The String result relies on the ScalarsConverterFactory, registered before Gson, which would
     * otherwise try to parse the body as JSON.
     */
    @GET("api/secrets/find-api-gateway-link-preview-key")
    Call<String> findApiGatewayLinkPreviewKey();

    /**
     * The boolean goes out as the text true or false.
     */
    @PATCH("api/users/enable-tracking")
    Call<Void> enableEnableTracking(@Query("enableTracking") boolean enableTracking);

    @PUT("api/users/user-setting")
    Call<Void> enableB2e(@Body UserSettingsRequest request);
}
