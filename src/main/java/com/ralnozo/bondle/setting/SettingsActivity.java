/*
 * Settings screen that shows the app version and plan and lets the user change language, app lock,
 * analytics tracking and email notifications. onCreate makes sure a user is loaded (from stored
 * credentials if needed, closing the screen otherwise) and draws each row from local state. It
 * then asks the server for the profile; when that arrives, it syncs Mixpanel opt-in and the stored
 * "enable_b2e" flag and redraws the tracking, domain and email rows. Tracking and email toggles
 * send a request behind a blocking progress dialog and redraw the row afterwards. App lock changes
 * go through a PIN screen and are saved only when it returns RESULT_OK.
 */
package com.ralnozo.bondle.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.Me;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.model.UserSettingsRequest;
import com.ralnozo.bondle.security.BondlePinActivity;
import com.ralnozo.bondle.service.IntercomService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.UserService;
import com.ralnozo.bondle.user.UserProfileActivity;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.LocaleHelper;
import com.ralnozo.bondle.utils.SharePrefUtil;
import com.ralnozo.bondle.utils.Utils;
import com.google.firebase.crashlytics.internal.Logger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseAppCompatActivity {
    /**
     * Gate shared by setLanguageSpinner and the language listener: false means the next selection
     * event comes from setSelection and is swallowed; after that it is true and real user picks
     * open the confirm dialog.
     */
    Boolean displayPopup = false;
    /**
     * Request codes that onActivityResult uses to tell a new-PIN result from a confirm-PIN result.
     */
    private static final int REQUEST_CODE_PIN_CREATE = 11;
    private static final int REQUEST_CODE_PIN_CONFIRM = 12;

    private static final String TAG = "SettingsActivity";

    MixpanelAPI mixpanelAPI;

    AdapterView.OnItemSelectedListener onLanguageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            synchronized (SettingsActivity.this) {
                // Position 0 is English and any other position is Spanish; the dialog text is
                // written in the language being chosen.
                final String changeMsg = position == 0 ? "Are you sure you want to change language to English ?" :
                        "Está seguro que quiere establecer el idioma Español ?";
                final String changeLabel = position == 0 ? "Select" : "Seleccionar";
                final String cancelLabel = position == 0 ? "Cancel" : "Cancelar";
                // The first event after setLanguageSpinner only opens the gate, so showing the
                // stored language never prompts.
                if (!displayPopup) {
                    displayPopup = true;
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(position == 0 ? "Choose Language" : "Escoger Lenguaje")
                        .setMessage(changeMsg)
                        .setPositiveButton(changeLabel, (dialog, which) -> {
                            // On confirm: log the event, store the locale, update the Mixpanel
                            // language property, then start ConversationActivity and finish this
                            // screen so new screens are built with the new locale.
                            BondleApp app = (BondleApp) getApplicationContext();
                            String event = "Change Language";
                            app.logEvent(event + (position == 0 ? "- English" : "- Spanish"));
                            LocaleHelper.setLocale(SettingsActivity.this, position == 0? "en" : "es");
                            Utils.setLanguagePropertyToMixPanel(mixpanelAPI, getApplicationContext());
                            startActivity(new Intent(SettingsActivity.this, ConversationActivity.class));
                            finish();
                        }).setNegativeButton(cancelLabel, (dialog, which) -> setLanguageSpinner());
                // Not cancelable, so one of the two buttons always runs and the spinner is either
                // applied or reset.
                builder.setCancelable(false);
                builder.show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TextView appVersion = findViewById(R.id.version_text_view);
        LinearLayout userProfileButton = findViewById(R.id.user_profile_button);
        TextView licenseTextView = findViewById(R.id.license_text_view);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setLanguageSpinner();
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userProfileButton.setOnClickListener(this::showUserProfile);

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger().e("SettingsActivityUnable to load package manager");
            packageInfo = null;
        }
        String versionName = packageInfo.versionName;
        int code = packageInfo.versionCode;
        // The version string is filled with the version name and then the numeric version code.
        appVersion.setText(String.format(getString(R.string.version_text), versionName, code) );

        // BondleApp.USER is static and shared across the app; if empty it is reloaded from stored
        // credentials. Without a user the screen finishes and returns before any row that reads
        // USER is built.
        if(BondleApp.USER == null) {
            User user = BondleCredentialsManager.getUserDetails(this);
            if (user != null) {
                BondleApp.USER = user;
            } else {
                finish();
                return;
            }
        }

        // A plan named exactly "pro" shows the pro label; any other plan name shows the smart
        // label.
        if(BondleApp.USER.getSubscriptionPlan().getPlanName().equals("pro")){
            licenseTextView.setText(R.string.pro_plan);
        }else{
            licenseTextView.setText(R.string.smart_plan);
        }

        // mixpanelAPI must be set before initTrackingSwitch and the profile callback, which both
        // call it.
        mixpanelAPI = BondleApp.mixpanelAPI;
        // The request is asynchronous, so the init calls below first draw from local state and run
        // again when the profile arrives.
        getUserProfile();
        initAppLockSwitch();
        initTrackingSwitch();
        initCustomDomain();
        initEnableEmailNotifications();
    }

    private void setLanguageSpinner() {
        AppCompatSpinner spinner = findViewById(R.id.languageSpinner);
        // A stored "es" selects index 1 and "en" selects index 0. Anything else falls back to the
        // device locale: English gives 0 and any other language gives 1, e.g. a French device with
        // nothing stored shows Spanish.
        String languageCode = SharePrefUtil.getLanguageLocale(this);
        String[] languageOptions = getResources().getStringArray(R.array.languageOptions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item, languageOptions);
        spinner.setAdapter(adapter);
        // Reset and selection happen under the same lock the listener takes, so the swallowed
        // event matches this setSelection.
        synchronized (this) {
            // Selecting programmatically fires the listener once; skip that first call
            displayPopup = false;
            if(languageCode.equalsIgnoreCase("es")) {
                spinner.setSelection(1);
            } else if (languageCode.equalsIgnoreCase("en")) {
                spinner.setSelection(0);
            } else {
                spinner.setSelection(Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage()) ? 0 : 1);
            }
        }
        // The listener is attached after setSelection; the selection event that arrives later is
        // the one the gate swallows.
        spinner.setOnItemSelectedListener(onLanguageSelectedListener);
    }

    void getUserProfile()  {
        RetrofitServiceFactory.getUserService().getMe().enqueue(new Callback<Me>() {
            @Override
            public void onResponse(Call<Me> call, Response<Me> response) {
                // Only a successful response changes anything; an error response or a failure
                // leaves the rows as drawn from local state.
                if (response.isSuccessful()) {
                    Me me = response.body();
                    IntercomService.login(BondleApp.USER, me);
                    // The server's tracking flag decides the Mixpanel state, and a null body
                    // counts as disabled. Mixpanel is changed only when its current opt state
                    // differs.
                    if (me != null && me.isEnableTracking()) {
                        if (mixpanelAPI.hasOptedOutTracking()) {
                            mixpanelAPI.optInTracking(Utils.getMixPanelId());
                        }
                    } else {
                        if (!mixpanelAPI.hasOptedOutTracking()) {
                            mixpanelAPI.optOutTracking();
                        }
                    }

                    if (me != null) {
                        // Cache the server's enable_b2e value so initEnableEmailNotifications,
                        // which reads only preferences, shows it.
                        SharedPreferences sharedPreferences = SharePrefUtil.getEncryptedBondleSharedPreferences(SettingsActivity.this);
                        sharedPreferences.edit().putBoolean("enable_b2e", me.isEnableB2()).apply();
                    }

                    SwitchCompat trackingSwitch = findViewById(R.id.user_tracking_switch_opt);
                    // Clear the listener before initTrackingSwitch calls setChecked, so moving the
                    // switch to the synced state does not fire onCheckChanged and send a request.
                    trackingSwitch.setOnCheckedChangeListener(null);
                    SettingsActivity.this.initTrackingSwitch();
                    // initCustomDomain reads BondleApp.USER, not this response.
                    SettingsActivity.this.initCustomDomain();
                    SettingsActivity.this.initEnableEmailNotifications();

                }
            }

            @Override
            public void onFailure(Call<Me> call, Throwable t) {
            }
        });
    }

    void initCustomDomain(){
        View helpButtonB2e = findViewById(R.id.custom_domain_help);
        helpButtonB2e.setOnClickListener(v -> onButtonShowPopupWindowClick(v, getString(R.string.custom_email_domain_help)));
        TextView textViewCustomDomain = findViewById(R.id.customDomain);
        String customDomain = BondleApp.USER.getB2eDomain();
        // A null or empty domain shows the "not set" text instead.
        if(customDomain == null || customDomain.isEmpty()){
            textViewCustomDomain.setText(getString(R.string.custom_email_not_set));
        }else {
            textViewCustomDomain.setText(customDomain);
        }
    }



    void initEnableEmailNotifications(){
        SharedPreferences sharedPreferences = SharePrefUtil.getEncryptedBondleSharedPreferences(SettingsActivity.this);
        // The cached flag defaults to false when it has never been stored.
        boolean emailSettings = sharedPreferences.getBoolean("enable_b2e", false);
        View helpEnableEmail = findViewById(R.id.email_notification_help);
        helpEnableEmail.setOnClickListener(v -> onButtonShowPopupWindowClick(v, getString(R.string.enable_notification_help)));
        SwitchCompat emailNotificationsSwitch = findViewById(R.id.email_notifications);
        // Detach, set, then reattach, so drawing the switch never sends a server request.
        emailNotificationsSwitch.setOnCheckedChangeListener(null);
        emailNotificationsSwitch.setChecked(emailSettings);
        emailNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> enableEmailNotifications(isChecked, emailNotificationsSwitch));
    }


    /**
     * Sends the new email-notification setting. The switch's listener is removed for the whole
     * call, and initEnableEmailNotifications runs on both outcomes to redraw the switch and attach
     * a fresh listener.
     */
    public void enableEmailNotifications(final boolean checked, SwitchCompat switchEnableEmailNotifications) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        UserService userService = RetrofitServiceFactory.getUserService();
        // Detached so the setChecked reverts in the callbacks do not start another request.
        switchEnableEmailNotifications.setOnCheckedChangeListener(null);
        UserSettingsRequest userSettingsRequest = new UserSettingsRequest();
        userSettingsRequest.setEnableB2e(checked);
        userService.enableB2e(userSettingsRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    SharedPreferences sharedPreferences = SharePrefUtil.getEncryptedBondleSharedPreferences(SettingsActivity.this);
                    // The preference changes only after the server accepts, so it follows the
                    // server value.
                    sharedPreferences.edit().putBoolean("enable_b2e", checked).apply();
                } else {
                    Utils.handleError(SettingsActivity.this, errorBodyText(response));
                    // Revert the switch to its previous state; the redraw below then sets it from
                    // the preference, which was left unchanged.
                    switchEnableEmailNotifications.setChecked(!checked);
                }
                SettingsActivity.this.initEnableEmailNotifications();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showLongErrorMessage(findViewById(R.id.drawer_layout),
                        getString(R.string.failure_when_setting_user_data) + t.getMessage());
                switchEnableEmailNotifications.setChecked(!checked);
                progressDialog.dismiss();
                SettingsActivity.this.initEnableEmailNotifications();
            }
        });
    }

    private  void showCreatePin(){
        // The PIN screen gets type 0 to create a PIN. The lock is enabled before launch, but the
        // stored status is written only on RESULT_OK in onActivityResult.
        BondleApp app = (BondleApp) getApplication();
        app.enableAppLock();
        Intent pin = new Intent(this, BondlePinActivity.class);
        pin.putExtra("type", 0);
        pin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(pin, REQUEST_CODE_PIN_CREATE);
    }

    private  void showEnterPin(){
        // Type 1 asks for the existing PIN before the lock can be turned off.
        Intent pin = new Intent(this, BondlePinActivity.class);
        pin.putExtra("type", 1);
        pin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(pin, REQUEST_CODE_PIN_CONFIRM);
    }

    /**
     * The switch shows the stored lock status. Turning it on asks for a new PIN and turning it off
     * asks to confirm the PIN. After the PIN screen returns, the switch is redrawn from the stored
     * status, so a cancelled PIN screen puts it back.
     */
    void initAppLockSwitch(){
        View appLockHelp = findViewById(R.id.help_app_lock);
        appLockHelp.setOnClickListener(v -> onButtonShowPopupWindowClick(v, getString(R.string.app_lock_description)));
        SwitchCompat appLockSwitch = findViewById(R.id.user_enable_app_lock);
        appLockSwitch.setOnCheckedChangeListener(null);
        appLockSwitch.setChecked(SharePrefUtil.isAppLockEnabled(this));
        appLockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                showCreatePin();
            }else{
                showEnterPin();
            }
        });
    }


    void initTrackingSwitch(){
        View helpButton = findViewById(R.id.tracking_help);
        helpButton.setOnClickListener(v -> onButtonShowPopupWindowClick(v, getString(R.string.app_tracking_help)));
        SwitchCompat switchOptUserTracking = findViewById(R.id.user_tracking_switch_opt);
        // Checked means Mixpanel is not opted out. This method does not clear the listener itself;
        // callers that redraw the switch remove it first, so setChecked does not send a request.
        switchOptUserTracking.setChecked(!mixpanelAPI.hasOptedOutTracking());
        switchOptUserTracking.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(isChecked, switchOptUserTracking));
    }



    /**
     * Sends the tracking choice to the server with a non-cancelable progress dialog, in the same
     * way as enableEmailNotifications. Mixpanel is the local record here: it changes only on
     * success, and initTrackingSwitch redraws from it on every outcome.
     */
    public void onCheckChanged(final boolean checked, SwitchCompat switchOptUserTracking) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        UserService userService = RetrofitServiceFactory.getUserService();
        switchOptUserTracking.setOnCheckedChangeListener(null);
        userService.enableEnableTracking(checked).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Turning off opts out at once; turning on opts back in under the id from
                    // Utils.getMixPanelId.
                    if (!checked) {
                        mixpanelAPI.optOutTracking();
                    } else {
                        mixpanelAPI.optInTracking(Utils.getMixPanelId());
                    }
                } else {
                    Utils.handleError(SettingsActivity.this, errorBodyText(response));
                    // Revert the switch; the redraw that follows reads Mixpanel, which was not
                    // changed.
                    switchOptUserTracking.setChecked(!checked);
                }
                SettingsActivity.this.initTrackingSwitch();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showLongErrorMessage(findViewById(R.id.drawer_layout),
                        getString(R.string.failure_when_setting_user_data) + t.getMessage());
                switchOptUserTracking.setChecked(!checked);
                progressDialog.dismiss();
                SettingsActivity.this.initTrackingSwitch();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showUserProfile(View v) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation uses the same path as back, which only finishes this screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns the server's error body text, or the HTTP status message if reading the body throws
     * IOException.
     */
    private static String errorBodyText(Response<?> response) {
        try {
            return response.errorBody().string();
        } catch (IOException e) {
            return response.message();
        }
    }

    /**
     * Shows help text in a focusable popup of content size. Its top is placed 5 px below the
     * tapped view, e.g. a view at screen y=400 with height 48 puts the popup at y=453. Touching
     * the popup dismisses it.
     */
    public void onButtonShowPopupWindowClick(View view, String text) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupViewFilter = inflater.inflate(R.layout.text_layout, null);
        TextView textView = popupViewFilter.findViewById(R.id.text);
        textView.setText(text);
        final PopupWindow popupWindowFilter = new PopupWindow(popupViewFilter, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindowFilter.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + view.getHeight() + 5);
        popupViewFilter.setOnTouchListener((v, event) -> {
            popupWindowFilter.dismiss();
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two PIN codes are ignored here.
        switch (requestCode){
            case REQUEST_CODE_PIN_CREATE: {
                if(resultCode == Activity.RESULT_OK) {
                    // Only a completed PIN creation saves the lock as on and enables it in the
                    // app.
                    SharePrefUtil.setAppLockStatus(this, true);
                    BondleApp app = (BondleApp) getApplication();
                    app.enableAppLock();
                }
                // Redrawn on every result code, so a cancelled creation turns the switch back off.
                initAppLockSwitch();
                break;
            }
            case REQUEST_CODE_PIN_CONFIRM: {
                if(resultCode == Activity.RESULT_OK) {
                    BondleApp app = (BondleApp) getApplication();
                    // The lock is turned off only after the existing PIN is confirmed; otherwise
                    // the redraw below turns the switch back on.
                    app.disableAppLock();
                    SharePrefUtil.setAppLockStatus(this, false);
                }
                initAppLockSwitch();
                break;
            }
        }
    }
}
