/*
 * Runs sign-in: on every resume it checks the stored user and credentials, then either opens the
 * conversation screen, refreshes tokens, loads the profile, or opens the Auth0 Lock sign-in
 * screen. A successful Lock login goes through getUserInfo, which checks email verification.
 * getUserProfile then loads the user from local storage or the server, and onUserLoaded registers
 * the device and sets up analytics. It ends in completeAuthenticationProcess, which saves the user
 * and routes to the PIN screen or the conversation screen. The processing flag, shared with
 * UserProfileCallback, stops getUserProfile from starting twice. The verify-email dialog is
 * requested through a main-looper handler, so any callback thread can ask for it.
 */
package com.ralnozo.bondle.security;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.Lock;
import com.auth0.android.lock.LockCallback;
import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.Delegation;
import com.auth0.android.result.UserProfile;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.CreateUserDeviceRequest;
import com.ralnozo.bondle.model.CreateUserDeviceResponse;
import com.ralnozo.bondle.model.Me;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.IntercomService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.WebSocketService;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.LocaleHelper;
import com.ralnozo.bondle.utils.SharePrefUtil;
import com.ralnozo.bondle.utils.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AsyncAdvertisingResponse so that GetAdvertisingIdInfoTask can pass the advertising ID
 * back into retrievedAdvertisingId.
 */
public class LoginActivity extends AppCompatActivity implements AsyncAdvertisingResponse {

    private static final int REQUEST_CODE_PIN_CREATE = 11;
    /**
     * Request code used by showEnterPin and matched in onActivityResult to act on the PIN screen's
     * result.
     */
    private static final int REQUEST_CODE_PIN_CONFIRM = 12;
    private static final String VERIFY = "VERIFY";
    /**
     * The handler shows the verify dialog only when a message has both this what code and the
     * VERIFY payload; displayVerifyFirstDialog is the one sender of such messages.
     */
    private static final int VERIFY_CODE = 1001;
    /**
     * Built by initialiseLock, which destroys any earlier instance first; every sign-in screen
     * intent in this class comes from it.
     */
    private Lock mLock;
    /**
     * Created in initialiseLock only when null, and replaced after each Lock login; onResume uses
     * it for the refresh-token delegation.
     */
    private AuthenticationAPIClient client;
    private CoordinatorLayout coordinatorLayout;
    private SweetAlertDialog sweetAlertDialog;
    private Handler mDialogHandler;
    /**
     * Kept so a repeat call to openLoginAndSignUpPage can dismiss the earlier warning before
     * showing a new one.
     */
    private AlertDialog compromisedDialog;

    /**
     * True while a profile load is under way, so getUserProfile ignores repeat calls.
     * Package-private because UserProfileCallback resets it before retrying.
     */
    boolean processing;

    /**
     * Lock's result callback. Credentials are saved first, so later reads through
     * BondleCredentialsManager, including the ID-token check in getUserInfo, see the new tokens.
     */
    private LockCallback mCallback = new AuthenticationCallback() {

        @Override
        public void onAuthentication(Credentials credentials) {
            BondleCredentialsManager.saveCredentials(getApplicationContext(), credentials);
            client = new AuthenticationAPIClient(createAuth0());
            String accessToken = credentials.getAccessToken();
            if (accessToken != null) {
                // Raised before userInfo starts so an onResume that runs meanwhile cannot start
                // getUserProfile; getUserInfo clears it only when the email is verified.
                processing = true;
                getUserInfo(credentials, accessToken);
            } else {
                // With no access token, user info cannot be fetched, so the sign-in screen is
                // opened again.
                openLoginAndSignUpPage();
            }
        }

        @Override
        public void onCanceled() {
            Toast.makeText(getApplicationContext(), R.string.login_cancelled, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(LockException error) {
            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.login_error_occured) + error.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Subscribes to the shared "general" topic on every creation, whether or not a user is
        // signed in.
        FirebaseMessaging.getInstance().subscribeToTopic("general");

        // Lock must exist before the dialog listener or onResume call mLock.newIntent.
        initialiseLock();

        // A launching intent that carries clearCredentials wipes the stored credentials before
        // onResume reads them.
        if (getIntent().getBooleanExtra("clearCredentials", false))
            BondleCredentialsManager.deleteCredentials(getApplicationContext());

        // Built once per activity and shown only through mDialogHandler. Confirming resets the
        // service clients, rebuilds Lock, deletes all stored data and starts a fresh Lock screen
        // with two extras.
        sweetAlertDialog = new SweetAlertDialog(this, 2)
                .setTitleText(getString(R.string.email_not_verified))
                .setContentText(getString(R.string.verify_email_first))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(sweetAlertDialog -> {
                    RetrofitServiceFactory.resetServices();
                    // Rebuilt before newIntent is called below, so the new screen comes from a
                    // fresh Lock instance.
                    initialiseLock();
                    sweetAlertDialog.dismiss();
                    BondleCredentialsManager.deleteAll(LoginActivity.this);
                    Intent intent = mLock.newIntent(LoginActivity.this);
                    intent.putExtra("emailVerifiedKey", true);
                    intent.putExtra("clearCredentials", true);
                    startActivity(intent);
                });

        // Bound to the main looper so that callbacks from any thread can ask for the dialog while
        // it is shown on the UI thread.
        mDialogHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == VERIFY_CODE && msg.obj.toString().equals(VERIFY)) {
                    try {
                        // The isShowing check stops a second request, for example from a
                        // delegation success after getUserInfo, from showing the dialog twice.
                        if (!sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.show();
                        }
                    } catch (Exception ignored) {
                        // If show() throws, a snackbar with the same text is used instead, unless
                        // the activity is already finishing.
                        if (!isFinishing()) {
                            Snackbar.make(coordinatorLayout, R.string.verify_email_first, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper may return null; the activity then attaches with the unmodified context.
        Context context = LocaleHelper.setLocaleFromPref(newBase);
        if (context != null) {
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lock is destroyed and the references are dropped here, so any later use of mLock,
        // mCallback or client on this instance would see null.
        mLock.onDestroy(this);
        mLock = null;
        mCallback = null;
        client = null;
        sweetAlertDialog = null;
    }

    /**
     * Runs on each return to the screen and picks exactly one path; the early returns keep the
     * offline shortcut and the token flow from also running after a finish.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Check if there is an existing user
        final User user = BondleCredentialsManager.getUserDetails(getApplicationContext());

        //Check if there is ID Token but its not from Auth0
        if (user != null) {
            // A stored ID token whose issuer is present but does not contain the Auth0 domain
            // causes all user data to be deleted and the activity to finish.
            final String idToken = BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT).getIdToken();
            if (idToken != null && !idToken.isEmpty()) {
                try {
                    JWT jwtIdToken = new JWT(idToken);
                    String issuer = jwtIdToken.getIssuer();
                    String auth0Domain = RetrofitServiceFactory.at(getString(R.string.com_auth0_domain));

                    if (issuer != null && !issuer.isEmpty() && !issuer.contains(auth0Domain)) {
                        BondleApp.deleteAllUserData(this);
                        finish();
                        return;
                    }
                } catch (DecodeException exception) {
                    // A token that cannot be decoded is only logged, and the flow goes on as if
                    // the issuer had matched.
                    Logger.e("DecodeException " + exception.getMessage());
                }
            }
        }

        // When offline with a stored user, the conversation screen opens from cached data without
        // touching any tokens.
        if (user != null && !Utils.isOnline(this)) {
            // If there is a local user go to conversation screen immediately
            Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BondleApp.USER = user;
            startActivity(intent);
            finish();
            return;
        }

        Credentials credentials = BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT);
        // Without an ID token there is no earlier login to resume, so the else branch opens
        // sign-in.
        if (credentials.getIdToken() != null) {
            final String refreshToken = credentials.getRefreshToken();
            final Long expiresIn = credentials.getExpiresIn();

            // Without a refresh token the session cannot be renewed, so the user must sign in
            // again.
            if (refreshToken == null) {
                Logger.d("Refresh token not found.");
                openLoginAndSignUpPage();
            } else {

                // Only a non-null expiresIn above 300 skips the refresh. For example, 3600 goes
                // straight to getUserProfile, while 120, 300 or null go through delegation first.
                if (expiresIn != null && expiresIn > 300) {
                    getUserProfile();
                } else {
                    // t1 is only used to log how long the delegation took.
                    final long t1 = System.currentTimeMillis();
                    client.delegationWithRefreshToken(refreshToken)
                            // If the access_token has expired, and the refresh_token has not been revoked
                            // a new id_token will be fetched.
                            .setScope("openid offline_access email")
                            .start(new BaseCallback<Delegation, AuthenticationException>() {
                                @Override
                                public void onSuccess(Delegation payload) {
                                    Logger.d("delegationWithRefreshToken login time taken " + (System.currentTimeMillis() - t1));

                                    // Even after a successful refresh, an unverified email with a
                                    // stored ID token stops at the verify dialog, with Lock
                                    // destroyed first. Otherwise the new ID token is saved before
                                    // getUserProfile reads the credentials.
                                    if (!BondleCredentialsManager.isEmailVerified(getApplicationContext()) &&
                                            BondleCredentialsManager.getCredentials(BondleApp.APPLICATION_CONTEXT).getIdToken() != null) {
                                        if (mLock != null)
                                            mLock.onDestroy(LoginActivity.this);
                                        displayVerifyFirstDialog();
                                    } else {
                                        BondleCredentialsManager.saveIdToken(getApplicationContext(), payload.getIdToken());
                                        getUserProfile();
                                    }
                                }

                                @Override
                                public void onFailure(AuthenticationException error) {
                                    // A failed refresh is logged and the sign-in page is opened
                                    // while the activity is alive.
                                    Logger.e("Failure during delegating with refresh token: " + error.getCode() + " - " + error.getMessage());
                                    // Run on the UI thread because openLoginAndSignUpPage may
                                    // build and show a dialog.
                                    runOnUiThread(() -> {
                                        if (!isFinishing() && !isDestroyed()) openLoginAndSignUpPage();
                                    });
                                }
                            });
                }
            }
        } else {
            openLoginAndSignUpPage();
            Logger.d("ID token not found.");
        }
    }

    private void openLoginAndSignUpPage() {

        // On a device that Utils.isRootedDevice flags, the user must confirm a non-cancelable
        // warning before Lock opens; otherwise Lock opens directly.
        if (Utils.isRootedDevice(this)) {

            // Dismisses an earlier warning so repeated calls do not stack dialogs.
            if (compromisedDialog != null && compromisedDialog.isShowing())
                compromisedDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.potentially_compromised_system_header));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.potentially_compromised_system_message));

            builder.setPositiveButton(R.string.proceed, (dialog, which) -> startActivity(mLock.newIntent(LoginActivity.this)));

            compromisedDialog = builder.create();

            compromisedDialog.show();

        } else {
            startActivity(mLock.newIntent(LoginActivity.this));
        }
    }

    /**
     * Fetches the Auth0 profile for the new access token. Only a verified email together with a
     * stored ID token leads on to getUserProfile; a failure leads to a retry dialog that calls
     * this method again with the same arguments.
     */
    private void getUserInfo(Credentials credentials, String accessToken) {
        client.userInfo(accessToken)
                .start(new BaseCallback<UserProfile, AuthenticationException>() {
                    @Override
                    public void onSuccess(UserProfile payload) {

                        // The email and ID token are saved before processing is cleared. Clearing
                        // must come before getUserProfile, which returns at once while processing
                        // is true.
                        if (payload.isEmailVerified() && BondleCredentialsManager.getCredentials(getApplicationContext()).getIdToken() != null) {
                            BondleCredentialsManager.saveEmail(getApplicationContext(), payload);
                            BondleCredentialsManager.saveIdToken(getApplicationContext(), credentials.getIdToken());
                            processing = false;
                            getUserProfile();
                        } else {
                            // For an unverified email, Lock is destroyed before the verify dialog
                            // is requested, so the email has to be verified before signing in
                            // again.
                            if (mLock != null) {
                                mLock.onDestroy(getApplicationContext());
                            }
                            displayVerifyFirstDialog();
                        }
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        // The retry dialog is skipped once the activity is finishing or destroyed,
                        // since a dialog needs a live window.
                        if (!isFinishing() && !isDestroyed()) {
                            runOnUiThread(() -> handleGetInfoError(error, credentials, accessToken));
                        }
                    }
                });
    }

    /**
     * Non-cancelable, so the only way forward is Retry. Offline gets a fixed localized message;
     * online shows the exception's message.
     */
    private void handleGetInfoError(AuthenticationException error, Credentials credentials, String accessToken) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_);

        if (!Utils.isOnline(this)) {
            builder.setMessage(R.string.no_internet_connection_please_try_again_later);
        } else {
            builder.setMessage("" + error.getMessage());
        }

        builder.setCancelable(false);
        builder.setPositiveButton("Retry", (dialog, which) -> {
            getUserInfo(credentials, accessToken);
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Guarded by processing. Service clients are reset and set up again before any request. A
     * stored user with an email goes to onUserLoaded with fetchProfile true, and the server copy
     * is fetched later. Otherwise the profile request is made from a background task, and
     * UserProfileCallback delivers the result.
     */
    final void getUserProfile() {
        if (!processing) {
            RetrofitServiceFactory.resetServices();
            Utils.initialServices();
            processing = true;

            User user = BondleCredentialsManager.getUserDetails(this);
            if (user != null && user.getEmail() != null) {
                onUserLoaded(user, true);
            } else {
                AsyncTask.execute(() -> {
                    Call<User> call = RetrofitServiceFactory.getUserService().getUserProfile();
                    call.enqueue(new UserProfileCallback(this));
                });
            }
        }
    }

    /**
     * BondleApp.USER is set first because the getMe callback and completeAuthenticationProcess
     * both read it. registerUserDevice starts the advertising-ID and device-registration chain.
     */
    final void onUserLoaded(User user, boolean fetchProfile) {

        BondleApp.USER = user;
        registerUserDevice(user.getEmail());

        MixpanelAPI mixpanelAPI = BondleApp.mixpanelAPI;
        mixpanelAPI.getPeople().identify(Utils.getMixPanelId());
        Utils.setLanguagePropertyToMixPanel(mixpanelAPI, getApplicationContext());

        //OPT IN Check if user has already opted out of mixpanel
        retrofit2.Call<Me> call = RetrofitServiceFactory.getUserService().getMe();
        // Tracking is opted in only when a successful response has a body with tracking enabled;
        // an empty body or disabled tracking opts out, and an error status leaves the tracking
        // state unchanged.
        call.enqueue(new Callback<Me>() {
            @Override
            public void onResponse(Call<Me> call, retrofit2.Response<Me> response) {
                if (response.isSuccessful()) {
                    Me me = response.body();
                    IntercomService.login(BondleApp.USER, me);
                    if (me != null && me.isEnableTracking()) {
                        mixpanelAPI.optInTracking(Utils.getMixPanelId());
                    } else {
                        mixpanelAPI.optOutTracking();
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
            public void onFailure(Call<Me> call, Throwable t) {
                Logger.e("Failure when getting me from server: " + t.getMessage());
            }
        });

        // true only when the user came from local storage. The server copy then replaces
        // BondleApp.USER and the stored user when it arrives, which may be after
        // completeAuthenticationProcess has already run.
        if (fetchProfile) {
            Call<User> userProfileCall = RetrofitServiceFactory.getUserService().getUserProfile();
            userProfileCall.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        User userLoaded = response.body();
                        if (userLoaded != null) {
                            BondleApp.USER = userLoaded;
                            BondleCredentialsManager.updateUser(getApplicationContext(), userLoaded);
                        }
                    } else {
                        try {
                            ResponseBody errorBody = response.errorBody();
                            Logger.e("Unable to get user profile from server (onUserLoaded): " + response.code() + ((errorBody != null) ? " - " + errorBody.string() : ""));
                        } catch (IOException e) {
                            Logger.e("Unable to get user profile from server: (onUserLoaded)" + response.code());
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Logger.e("Failure when getting user profile from server: (onUserLoaded)" + t.getMessage());
                }
            });
        }

        // Queued on the UI thread whichever thread called; it does not wait for the getMe or
        // profile requests above.
        runOnUiThread(this::completeAuthenticationProcess);
    }

    private Auth0 createAuth0() {
        Auth0 auth0 = new Auth0(getString(R.string.com_auth0_client_id), RetrofitServiceFactory.at(getString(R.string.com_auth0_domain)));
        // Built with the client ID and the domain passed through RetrofitServiceFactory.at;
        // OIDC-conformant mode is turned off for both the Lock and the API client.
        auth0.setOIDCConformant(false);
        return auth0;
    }

    private void initialiseLock() {
        final Auth0 auth0 = createAuth0();
        // Same scope string as the refresh-token delegation in onResume.
        Map<String, String> parameters = Collections.singletonMap("scope", "openid offline_access email");
        // isFirstTimeLaunch changes stored state, so only its first call after install returns
        // true; later Lock rebuilds get the other initial screen.
        boolean showSignUpScreen = isFirstTimeLaunch();

        if (client == null)
            client = new AuthenticationAPIClient(createAuth0());

        // The previous Lock is destroyed before it is replaced, since onCreate and the verify
        // dialog can both call this method.
        if (mLock != null)
            mLock.onDestroy(this);

        mLock = Lock.newBuilder(auth0, mCallback)
                // Customize Auth0 Lock
                .withAuthenticationParameters(parameters)
                .setTermsURL(getString(R.string.terms))
                .setPrivacyURL(getString(R.string.policy))
                .initialScreen(showSignUpScreen ? 1 : 0)
                .withScheme("bondle")
                .withUsernameStyle(2)
                .closable(false)
                .loginAfterSignUp(true)
                .build(this);
    }

    private boolean isWebSocketServiceRunning() {
        return Utils.isWebSocketServiceRunning(this);
    }

    private void displayVerifyFirstDialog() {
        // Goes through mDialogHandler so the dialog is shown on the main thread even when this is
        // called from a network callback.
        mDialogHandler.obtainMessage(VERIFY_CODE, VERIFY).sendToTarget();
    }

    /**
     * A missing key reads as true, and the first read writes false. On a fresh install the first
     * call returns true, and every later call returns false.
     */
    public boolean isFirstTimeLaunch() {
        SharedPreferences sharedPreferences = SharePrefUtil.getEncryptedBondleSharedPreferences(this);
        if (sharedPreferences.getBoolean("isAppAlreadyLaunchedOnce", true)) {
            sharedPreferences.edit().putBoolean("isAppAlreadyLaunchedOnce", false).apply();
            return true;
        }
        return false;
    }

    /**
     * Clears processing, so getUserProfile can run again later. An empty display name falls back
     * to the first and last names combined. The user is stored twice: once as selected fields and
     * once as the whole object.
     */
    private void completeAuthenticationProcess() {
        processing = false;

        User user = BondleApp.USER;
        String usr = user.getDisplayName();

        if (TextUtils.isEmpty(usr)) {
            usr = Utils.getFullNameFromFirstLast(user.getFirstName(), user.getLastName());
        }

        BondleCredentialsManager.updateUser(getApplicationContext(),
                user.getId().toString(),
                user.getEmail(),
                usr,
                user.getOrganizationId().toString(),
                user.getSubscriptionPlan().getPlanName());

        BondleCredentialsManager.updateUser(getApplicationContext(), user);

        // A created PIN enables the app lock and asks for the PIN. With lock enabled but no PIN,
        // or lock disabled, the app lock is turned off and the conversation screen opens directly.
        if (SharePrefUtil.isAppLockEnabled(this)) {

            if (SharePrefUtil.wasPinCreated(this)) {
                ((BondleApp) getApplication()).enableAppLock();
                showEnterPin();
            } else {
                moveToConversationScreen();
                ((BondleApp) getApplication()).disableAppLock();
            }
        } else {
            moveToConversationScreen();
            ((BondleApp) getApplication()).disableAppLock();
        }
    }

    private void showEnterPin() {
        Intent intent = new Intent(this, BondlePinActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an existing PIN activity instance on top
        // rather than stacking another.
        intent.putExtra("type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_PIN_CONFIRM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PIN_CONFIRM) {
            // Any result other than RESULT_OK finishes this activity without entering the app.
            if (resultCode == RESULT_OK) {
                moveToConversationScreen();
            } else {
                finish();
            }
        }
    }

    private void moveToConversationScreen() {
        // startService can throw IllegalStateException when the app may not start services, so the
        // failure is caught and the navigation still goes ahead.
        if (!isWebSocketServiceRunning()) {
            try {
                startService(new Intent(getBaseContext(), WebSocketService.class));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // Tells observers of that documents provider's roots that they may have changed, now that
        // a user is signed in.
        getApplicationContext().getContentResolver().
                notifyChange(DocumentsContract.buildRootsUri("com.ralnozo.bondle.providers.documents"),
                        null);
        finish();
    }

    private void registerUserDevice(String email) {
        String topicEmail = email.replace("@", "_").replace(".", "_");
        FirebaseMessaging.getInstance().subscribeToTopic(topicEmail);
        // Runs in the background and ends in retrievedAdvertisingId only when an ID was obtained.
        new GetAdvertisingIdInfoTask(this).execute();
    }

    @Override
    public void retrievedAdvertisingId(String deviceId) {

        // Nothing is sent unless the Firebase installation ID is obtained and non-null; the
        // advertising ID passed in is never null here.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            String firebaseToken = task.isSuccessful() ? task.getResult() : null;
            if (task.isSuccessful() && firebaseToken != null) {
                String deviceName = Build.MODEL;
                String deviceOS = Build.VERSION.RELEASE;

                Logger.d("Retrieved Firebase token", firebaseToken);

                // Stays null if the package lookup fails, and the request is still sent without a
                // version.
                String appVersion = null;
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
                    appVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e("Unable to get package manager");
                }

                CreateUserDeviceRequest createUserDeviceRequest = new CreateUserDeviceRequest();
                createUserDeviceRequest.setDeviceId(deviceId);
                createUserDeviceRequest.setFcmId(firebaseToken);
                createUserDeviceRequest.setDeviceName(deviceName);
                createUserDeviceRequest.setOs(deviceOS);
                createUserDeviceRequest.setAppVersion(appVersion);

                Call<CreateUserDeviceResponse> call = RetrofitServiceFactory.getUserDeviceService().create(createUserDeviceRequest);
                // The response is only logged by CreateUserDeviceCallback, so a registration
                // failure does not block login.
                call.enqueue(new CreateUserDeviceCallback(this));
            }
        });
    }

    /**
     * Holds the activity through a WeakReference so the task does not keep a finished activity
     * alive. The advertising ID lookup runs in doInBackground, off the main thread as that client
     * requires.
     */
    private static class GetAdvertisingIdInfoTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<LoginActivity> loginActivityWeakReference;

        GetAdvertisingIdInfoTask(LoginActivity context) {
            this.loginActivityWeakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... param) {
            String deviceId = null;
            try {
                LoginActivity activity = this.loginActivityWeakReference.get();
                if (activity != null) {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    if (idInfo != null) {
                        deviceId = idInfo.getId();
                    }
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                Logger.d("Unable to obtain device id");
            }

            // null when the activity is gone, the lookup failed or no info came back;
            // onPostExecute then skips the callback.
            return deviceId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            LoginActivity activity = loginActivityWeakReference.get();
            if (activity != null && advertisingId != null) {
                activity.retrievedAdvertisingId(advertisingId);
            }
        }
    }
}
