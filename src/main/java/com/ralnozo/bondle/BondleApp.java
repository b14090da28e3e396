/*
 * Application subclass that starts analytics, crash reporting, drawer image loading, credential
 * migration and the app lock when the process starts, and holds static helpers that screens call
 * for navigation, subscription gating, logout and token refresh. The public static fields are
 * session state shared across activities (current user, selected conversation, file, task, folder,
 * lists); deleteAllUserData resets most of them on sign-out. The drawer and bottom-bar handlers
 * route menu clicks to activities, sending My Drive and annotations through openMyDrive and
 * openMyAnnotations, which check the user's subscription and fetch the profile first when USER is
 * null. logEvent and staticLogEvent read mixpanelAPI, so both need onCreate to have run first.
 */
package com.ralnozo.bondle;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;
import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.datadog.android.Datadog;
import com.ralnozo.bondle.common.events.UserDetailsChangeEvent;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.model.BriefUserDetail;
import com.ralnozo.bondle.model.Contact;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.mydocument.MyAnnotationsDocumentActivity;
import com.ralnozo.bondle.mydocument.MyDocumentActivity;
import com.ralnozo.bondle.security.BondlePinActivity;
import com.ralnozo.bondle.security.LoginActivity;
import com.ralnozo.bondle.service.IntercomService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.setting.SettingsActivity;
import com.ralnozo.bondle.task.MyTaskActivity;
import com.ralnozo.bondle.user.UserProfileActivity;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.BondleSignatureStorage;
import com.ralnozo.bondle.utils.LocaleHelper;
import com.ralnozo.bondle.utils.LoggerHelper;
import com.ralnozo.bondle.utils.SharePrefUtil;
import com.ralnozo.bondle.utils.Utils;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.orhanobut.logger.Logger;

import io.intercom.com.bumptech.glide.Glide;
import io.intercom.com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing Configuration.Provider lets WorkManager take its configuration from
 * getWorkManagerConfiguration instead of the defaults.
 */
public class BondleApp extends Application implements Configuration.Provider {
    public static String API_GATEWAY_KEY;
    /**
     * Set in onCreate; refreshTokenIfRequired, syncUserDetails and deleteAllUserData read it, so
     * it is null until the application has been created.
     */
    public static Context APPLICATION_CONTEXT;
    /**
     * Assigned in onCreate; every logEvent and staticLogEvent call dereferences it, and
     * deleteAllUserData opts it out of tracking.
     */
    public static MixpanelAPI mixpanelAPI;
    /**
     * Current user profile; null until loaded from the credential store or the server. openMyDrive
     * and openMyAnnotations fetch it on demand when null, and deleteAllUserData sets it back to
     * null.
     */
    public static User USER;
    public static String email;
    public static String fullName;
    /**
     * Starts as Collections.emptyList(), which is immutable, so adding to it throws
     * UnsupportedOperationException; callers must assign a new list rather than mutate this one.
     */
    public static List<Contact> selectedContacts = Collections.emptyList();
    public static UIConversation SELECTED_CONVERSATION;
    public static File VIEWING_FILE;
    public static Task SELECTED_TASK;
    /**
     * Defaults to an empty string rather than null, so callers can compare it without a null
     * check.
     */
    public static String SELECTED_FILE = "";
    /**
     * Reset to an empty string, not null, by deleteAllUserData.
     */
    public static String SELECTED_FILE_ID_FOR_NOTES = "";
    public static boolean isSocketConnected = false;
    public static List<BriefUserDetail> briefUserDetailList = new ArrayList<>();
    /**
     * Forces refreshTokenIfRequired to renew even when the token is not close to expiry; it is
     * cleared as soon as that renewal is started.
     */
    public static boolean hardRefreshToken = false;
    public static List<Participant> SELECTED_PARTICIPANTS;
    public static boolean SELECTED_IS_OWNER;
    public static String SELECTED_FOLDER;
    public static String SELECTED_FOLDER_NAME;
    public static String conversationListQuery;
    public static HashMap<Long, String> downloadIdAndNameMap = new HashMap<>();
    /**
     * Cleared to null together with closedConversation on logout, so readers must handle null.
     */
    public static List<UIConversation> activeConversations;
    public static List<UIConversation> closedConversation;
    // Raised when the open conversation was left or renamed.
    public static boolean SELECTED_CONVERSATION_ID_CHANGED, SELECTED_CONVERSATION_NAME_CHANGED;

    /**
     * Writes the app version into the version TextView of the drawer's first header view, for
     * example versionName 2.4 gives the text v2.4. The drawer must already have a header at index
     * 0; if the package lookup fails, the text is left as it was.
     */
    public static void addHeaderToNavigationDrawer(NavigationView navigationView,
                                                   final Activity activity) {
        final View headerView = navigationView.getHeaderView(0);
        TextView versionTextView = headerView.findViewById(R.id.version_text_view);
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName()
                    , 0);
            String version = pInfo.versionName;
            final Object[] formatArgs = new Object[]{ version };
            // MessageFormat inserts the version string into the {0} slot unchanged, since the
            // argument is a String and not a number.
            String versionTextViewValue = MessageFormat.format("v{0}", formatArgs);
            versionTextView.setText(versionTextViewValue);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    /**
     * Handles behavior for bottom navigation item click
     * @param activity
     *  Activity on which bottom navigation is being clicked
     * @param menuItem
     *  Menu item on bottom navigation for which user has clicked
     * @return
     *  true if the navigation item was handled, otherwise false
     */
    public static boolean onBottomNavigationItemClickHandler(Activity activity, MenuItem menuItem) {
        // Stays false for a null menu item; any non-null item sets it to true, and only the
        // default branch turns it back to false for ids this bar does not know.
        boolean opened = false;

        if (menuItem != null) {
            opened = true;
            switch (menuItem.getItemId()) {
                case R.id.tab_conversations:
                    // The instanceof check keeps the current screen from starting a copy of
                    // itself, but the tab is still marked checked so its highlight matches the
                    // screen being shown.
                    if (!(activity instanceof ConversationActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Conversations click");
                        // Open this activity only if activity is not current activity
                        final Intent openIntent = new Intent(activity,
                                ConversationActivity.class);
                        activity.startActivity(openIntent);
                        // Passing 0 for both animations turns off the transition, so switching
                        // tabs looks like an in-place change rather than a new screen sliding in.
                        activity.overridePendingTransition(0, 0);
                    }
                    menuItem.setChecked(true);
                    break;

                case R.id.tab_mydocuments:
                    // Drive goes through openMyDrive rather than a direct intent, so users without
                    // the drive feature get the upgrade dialog instead of the screen.
                    if (!(activity instanceof MyDocumentActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - My Drive click");
                        // Open this activity only if activity is not current activity
                        openMyDrive(activity);
                    }
                    menuItem.setChecked(true);
                    break;

                case R.id.tab_mytasks:
                    if (!(activity instanceof MyTaskActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - My Task click");
                        // Open this activity only if activity is not current activity
                        final Intent openIntent = new Intent(activity,
                                MyTaskActivity.class);
                        activity.startActivity(openIntent);
                        activity.overridePendingTransition(0, 0);
                    }
                    menuItem.setChecked(true);
                    break;

                default:
                    opened = false;
                    break;
            }
        }
        return opened;
    }

    /**
     * Handles navigation drawer selections. Screen destinations (conversations, drive,
     * annotations, tasks) are opened only when they are not the current activity and stay checked.
     * Profile, settings, share, support and terms open on top and uncheck the item, so the drawer
     * does not stay highlighted on them after the user returns. Ids with no case are ignored.
     */
    public static void onDrawerItemClickHandler(Activity activity, MenuItem menuItem) {
        if (menuItem != null) {
            switch (menuItem.getItemId()) {
                case R.id.my_conversations:
                    if (!(activity instanceof ConversationActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Conversations click");
                        // Open this activity only if activity is not current activity
                        final Intent openIntent = new Intent(activity,
                                ConversationActivity.class);
                        activity.startActivity(openIntent);
                        activity.overridePendingTransition(0, 0);
                    }
                    menuItem.setChecked(true);
                    break;

                case R.id.my_documents:
                    if (!(activity instanceof MyDocumentActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - My Drive click");
                        // Open this activity only if activity is not current activity
                        openMyDrive(activity);
                    }
                    menuItem.setChecked(true);
                    break;

                case R.id.my_annotations:
                    // Goes through openMyAnnotations, which may show the free-trial dialog instead
                    // of opening the screen.
                    if (!(activity instanceof MyAnnotationsDocumentActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Annotated File click");
                        // Open this activity only if activity is not current activity
                        openMyAnnotations(activity);
                    }
                    menuItem.setChecked(true);
                    break;

                case R.id.my_tasks:
                    if (!(activity instanceof MyTaskActivity)) {
                        ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - My Task click");
                        // Open this activity only if activity is not current activity
                        final Intent openIntent = new Intent(activity,
                                MyTaskActivity.class);
                        activity.startActivity(openIntent);
                        activity.overridePendingTransition(0, 0);
                    }
                    menuItem.setChecked(true);
                    break;

                case R.id.my_profile:
                    ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Profile click");
                    activity.startActivity(new Intent(activity, UserProfileActivity.class));
                    menuItem.setChecked(false);
                    break;

                case R.id.settings:
                    ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Settings click");
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                    menuItem.setChecked(false);
                    break;
                // Sign-out leaves the item's checked state alone because doLogout ends on the
                // login screen.
                case R.id.sign_out:
                    ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - signout click");
                    doLogout(activity);
                    break;

                case R.id.invite:
                    ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Share click");
                    // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any sharing
                    // app for the invite text.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_des));
                    intent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.share_app)));
                    menuItem.setChecked(false);
                    break;

                case R.id.send_feedback:
                    ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - Support click");
                    // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the
                    // support address is also put in EXTRA_EMAIL for apps that read the recipient
                    // from the extra.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    String uriText =
                            "mailto:" + activity.getString(R.string.email_support);
                    Uri uri = Uri.parse(uriText);
                    emailIntent.setData(uri);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to Bondle");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{activity.getString(R.string.email_support)});
                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    menuItem.setChecked(false);
                    break;

                case R.id.terms_confition:
                    ((BondleApp)activity.getApplication()).logEvent("Hamburger Menu - terms and conditions click");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.terms))));
                    menuItem.setChecked(false);
                    break;

                // Opens subscription management directly; unlike the other cases, this one logs no
                // analytics event.
                case -1017:
                    activity.startActivity(new Intent(activity, ManageSubscriptionActivity.class));
                    menuItem.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Cancels every notification this app has posted. Any exception, such as a missing system
     * service, is caught and dropped, so the call never fails for the caller.
     */
    public void clearAllNotifications()
    {
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch (Exception e){}
    }

    /**
     * On API 26 and above, creates the notification channel with badges turned off and high
     * importance. Below API 26 there are no channels, so the method does nothing. Exceptions are
     * caught and dropped.
     */
    public void removeBadge()
    {
        try {
            // Despite its name, this holds the user-visible channel name, which is passed as the
            // name argument; the channel id is the literal string in the constructor.
            String CHANNEL_ID = getString(R.string.bondle_notifications);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("bondle_notification_channel", CHANNEL_ID, importance);
                mChannel.setShowBadge(false);
                NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }catch (Exception e){}
    }
    /**
     * With USER already loaded, opens the annotations screen if the subscription has the
     * annotations feature, or shows the free-trial dialog otherwise. With USER null, it fetches
     * the profile first, stores it in USER and the credential store, then runs the same check. A
     * failed request or HTTP error shows a toast; a successful response with an empty body does
     * nothing.
     */
    public static void openMyAnnotations(final Activity activity) {
        if (USER != null) {
            if (Utils.hasAnnotationsSubscriptionFeature()) {
                activity.startActivity(new Intent(activity, MyAnnotationsDocumentActivity.class));
                activity.overridePendingTransition(0, 0);
            } else {
                // The retry callback calls this method again. The dialog refreshes USER before
                // calling onSuccess, so the second pass checks the feature against the new trial
                // status; if the feature is still missing, the dialog appears again.
                showAnnotationSubscriptionPlanDialog(activity, () -> openMyAnnotations(activity));
            }
        } else {
            RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
                @Override
                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            USER = response.body();
                            BondleCredentialsManager.updateUser(activity, USER);
                            if (Utils.hasAnnotationsSubscriptionFeature()) {
                                activity.startActivity(new Intent(activity, MyAnnotationsDocumentActivity.class));
                                activity.overridePendingTransition(0, 0);
                            } else {
                                showAnnotationSubscriptionPlanDialog(activity, () -> openMyAnnotations(activity));
                            }
                        }
                    } else {
                        Logger.e("User", "Unable to get user profile");
                        Toast.makeText(activity, activity.getString(R.string.unable_to_get_user_profile), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                    Logger.e("User", "Unable to get user profile");
                    Toast.makeText(activity, activity.getString(R.string.unable_to_get_user_profile), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same flow as openMyAnnotations, but it checks the drive feature and shows the upgrade
     * dialog, which offers no retry callback. Profile fetch failures here are only logged, with no
     * toast.
     */
    private static void openMyDrive(Activity activity) {
        if (USER != null) {
            if (Utils.hasMyDriveSubscriptionFeature()) {
                activity.startActivity(new Intent(activity, MyDocumentActivity.class));
                activity.overridePendingTransition(0, 0);
            } else {
                showSubscriptionPlanDialog(activity);
            }
        } else {
            RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
                @Override
                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            USER = response.body();
                            BondleCredentialsManager.updateUser(activity, USER);
                            if (Utils.hasMyDriveSubscriptionFeature()) {
                                activity.startActivity(new Intent(activity, MyDocumentActivity.class));
                                activity.overridePendingTransition(0, 0);
                            } else {
                                showSubscriptionPlanDialog(activity);
                            }
                        }
                    } else {
                        Logger.e("User", "Unable to get user profile");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                    Logger.e("User", "Unable to get user profile");
                }
            });
        }
    }

    /**
     * Shows a non-cancelable dialog offering a free trial of annotations. Accepting calls
     * startFreeTrial, then reloads the profile so USER holds the new subscription before
     * callback.onSuccess runs. Declining logs an event. A progress dialog is shown as soon as this
     * method runs; the profile callbacks, the trial failure paths and the decline button dismiss
     * it.
     */
    public static void showAnnotationSubscriptionPlanDialog(final Activity activity, AnnotationSubscriptionCallback callback) {
        ((BondleApp)activity.getApplication()).logEvent("annotation upgrade plan popup");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(activity.getString(R.string.annotation_subscription_plan_title));

        // set dialog message
        SpannableString annotationPlanMsg = new SpannableString(activity.getText(R.string.annotation_subscription_plan_message));
        // Linkify.ALL turns URLs, email addresses and phone numbers in the message into link
        // spans; they become tappable only after the movement method is set on the message view
        // below.
        Linkify.addLinks(annotationPlanMsg, Linkify.ALL);
        alertDialogBuilder.setMessage(annotationPlanMsg);

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        alertDialogBuilder.setPositiveButton(R.string.start_free_trial, (dialogInterface, i) -> {
            // The two requests are chained so the toast and callback run only after the trial is
            // confirmed and the refreshed profile has been stored.
            RetrofitServiceFactory.getUserService().startFreeTrial().enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    if (response.isSuccessful()) {
                        RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                                progressDialog.dismiss();
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        USER = response.body();
                                        BondleCredentialsManager.updateUser(activity, USER);
                                        callback.onSuccess();
                                        Toast.makeText(activity, activity.getString(R.string.trial_started_successfully), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.unable_to_get_user_profile), Toast.LENGTH_LONG).show();
                                    Logger.e("User", "Unable to get user profile");
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                                progressDialog.dismiss();
                                Toast.makeText(activity, activity.getString(R.string.unable_to_get_user_profile), Toast.LENGTH_LONG).show();
                                Logger.e("User", "Unable to get user profile");
                            }
                        });
                    } else if (response.errorBody() != null) {
                        progressDialog.dismiss();
                        String error;
                        try {
                            error = "Error: " + response.errorBody().string();
                        } catch (IOException e) {
                            error = "Error: " + response.code();
                        }
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    // The localized failure text is followed directly by the throwable's message,
                    // with no separator added.
                    String error = activity.getString(R.string.failure_activating_free_trial) + t.getMessage();
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                }
            });
        });
        alertDialogBuilder.setNegativeButton(R.string.no_thanks, (dialog, id) -> {
            progressDialog.dismiss();
            dialog.cancel();
            ((BondleApp)activity.getApplication()).logEvent("annotation upgrade cancel");
        });

        // The message TextView can be looked up only after show(), which is why the dialog is
        // created and shown before the movement method is attached.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        if(textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Non-cancelable upgrade prompt with a linkified message. Upgrade opens subscription
     * management and logs "upgrade"; "not now" closes the dialog and logs "upgrade cancel". It has
     * no callback, so the caller is not told about the outcome.
     */
    public static void showSubscriptionPlanDialog(Activity activity) {
        ((BondleApp)activity.getApplication()).logEvent("upgrade plan popup");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(activity.getString(R.string.subscription_plan_title));

        // set dialog message
        SpannableString subscriptionMsg = new SpannableString(activity.getText(R.string.subscription_plan_message));
        Linkify.addLinks(subscriptionMsg, Linkify.ALL);
        alertDialogBuilder.setMessage(subscriptionMsg);
        alertDialogBuilder.setPositiveButton(R.string.subscription_plan_upgrade, (dialogInterface, i) -> {
            activity.startActivity(new Intent(activity, ManageSubscriptionActivity.class));
            ((BondleApp)activity.getApplication()).logEvent("upgrade");
        });

        alertDialogBuilder.setNegativeButton(R.string.subscription_plan_not_now, (dialog, id) -> {
            dialog.cancel();
            ((BondleApp)activity.getApplication()).logEvent("upgrade cancel");
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        if(textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Calls the server logout endpoint and clears local data whenever any HTTP response arrives,
     * because Retrofit calls onResponse for error status codes too. A network failure only logs,
     * so the user stays signed in locally.
     */
    public static void doLogout(final Activity activity) {
        RetrofitServiceFactory.getUserService().logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                deleteAllUserData(activity);
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Logger.e("Logout", "Failed to call logout API");
            }
        });
    }

    /**
     * Wipes the session and returns to the login screen. The language code is read before the
     * preferences and credentials are deleted and written back afterwards, so the chosen UI
     * language survives logout. The external cache is deleted on a background thread, while the
     * static session fields are reset right away. The current activity is finished and
     * LoginActivity is started with the clearCredentials extra.
     */
    public static void deleteAllUserData(Activity activity) {
        // Called without a user id, unlike setDataDogUser, which passes USER's id.
        Datadog.setUserInfo();
        ((BondleApp) activity.getApplication()).disableAppLock();
        // After opting out, logEvent and staticLogEvent skip tracking, because both check
        // hasOptedOutTracking first.
        mixpanelAPI.optOutTracking();
        if (email != null) {
            String topic = email.replace("@", "_").replace(".", "_");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            email = null;
        }
        if (fullName != null) {
            fullName = null;
        }
        // Read before BondleCredentialsManager.deleteAll and the preference changes below, so it
        // can be restored at the end.
        String selectedLanguageCode = SharePrefUtil.getLanguageLocale(activity);
        SharePrefUtil.setAppLockStatus(activity, false);
        BondleCredentialsManager.deleteAll(activity);
        // AsyncTask.execute runs the recursive delete off the main thread, so a large cache does
        // not block logout; the login screen may open before the delete finishes.
        AsyncTask.execute(() -> Utils.deleteRecursive(activity.getExternalCacheDir()));
        USER = null;
        email = null;
        fullName = null;
        SELECTED_CONVERSATION = null;
        SELECTED_FILE_ID_FOR_NOTES = "";
        SELECTED_PARTICIPANTS = null;
        conversationListQuery = null;
        activeConversations = null;
        closedConversation = null;
        Utils.clearGlideCache(activity.getApplicationContext());
        RetrofitServiceFactory.resetServices();
        BondleSignatureStorage.getInstance().logout();
        // Tells the system that the roots of this app's documents provider changed, so document
        // pickers refresh and stop listing the signed-out account.
        APPLICATION_CONTEXT.getContentResolver().notifyChange(DocumentsContract.buildRootsUri("com.ralnozo.bondle.providers.documents"), null);
        BondleCredentialsManager.deleteCredentials(activity);
        // Restored only when a non-empty code was saved; otherwise the default locale applies
        // after logout.
        if (selectedLanguageCode != null && !selectedLanguageCode.isEmpty()) {
            SharePrefUtil.saveLanguageLocale(activity, selectedLanguageCode);
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("clearCredentials", true);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LoginActivity in the task;
        // finishing the caller removes the screen that started the logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Start-up order: EventBus registration, icon fonts, Intercom, Firebase with Crashlytics
     * collection, the static context and Mixpanel instance, the logger, the encrypted-preference
     * migrations, the drawer image loader, and finally the app lock state, which reads preferences
     * the migrations have already moved.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        TypefaceProvider.registerDefaultIconSets();
        IntercomService.initialize(this);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        APPLICATION_CONTEXT = getApplicationContext();
        // mixpanelAPI must be assigned before any event is logged; every logEvent call reads it.
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // The migrations log through LoggerHelper when the encrypted store can't be opened.
        LoggerHelper.init(this);
        // Runs before the app-lock check below, so that check reads the migrated preferences.
        BondleCredentialsManager.migrateToEncryptedSharedPreferences(getApplicationContext());
        SharePrefUtil.migrateToEncryptedSharedPreferences(getApplicationContext());

        // Drawer images load through Glide with the drawer's placeholder. The placeholder depends
        // on the tag: PROFILE uses the drawer's default, ACCOUNT_HEADER a 56dp square in the
        // primary color, "customUrlItem" a 56dp red square, and any other tag the base class
        // placeholder.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                Glide.with(imageView.getContext()).load(uri).apply(new RequestOptions().placeholder(placeholder)).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Clearing the Glide request stops a recycled ImageView from receiving an image
                // from an earlier load.
                Glide.with(imageView.getContext()).clear(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }
                return super.placeholder(ctx, tag);
            }
        });

        // app lock
        if (SharePrefUtil.isAppLockEnabled(this)) {
            if (SharePrefUtil.wasPinCreated(this)) {
                enableAppLock();
            } else {
                disableAppLock();
            }
        } else {
            disableAppLock();
        }
    }

    /**
     * Tags Datadog with the user id when USER is loaded; with USER null the Datadog user is left
     * unchanged. It also applies the saved locale, so callers get both effects.
     */
    public void setDataDogUser() {
        if (USER != null) {
            Datadog.setUserInfo(USER.getId().toString());
        }
        LocaleHelper.setLocaleFromPref(this);
    }

    /**
     * Turns on the PIN lock. Because only background time counts, the PIN is asked for after the
     * app has been in the background longer than the timeout of 600000 ms (10 minutes). The
     * "forgot" option is hidden, and the login and PIN screens are ignored, so they never trigger
     * the lock themselves.
     */
    public void enableAppLock() {
        LockManager<BondlePinActivity> lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, BondlePinActivity.class);
        lockManager.getAppLock().setOnlyBackgroundTimeout(true);
        lockManager.getAppLock().setShouldShowForgot(false);
        lockManager.getAppLock().setTimeout(600000);
        lockManager.getAppLock().addIgnoredActivity(LoginActivity.class);
        lockManager.getAppLock().addIgnoredActivity(BondlePinActivity.class);
    }

    public void disableAppLock() {
        LockManager<BondlePinActivity> lockManager = LockManager.getInstance();
        // getAppLock is null until the lock has been enabled at least once, so the ignored
        // activities are added only when a lock exists; disableAppLock is called either way.
        if (lockManager.getAppLock() != null) {
            lockManager.getAppLock().addIgnoredActivity(LoginActivity.class);
            lockManager.getAppLock().addIgnoredActivity(BondlePinActivity.class);
        }
        lockManager.disableAppLock();
    }

    /**
     * Static form of logEvent for callers that have no application instance; like logEvent, it
     * needs mixpanelAPI to have been set in onCreate.
     */
    public static void staticLogEvent(String event){
        if(!mixpanelAPI.hasOptedOutTracking())
            mixpanelAPI.track(event);
    }

    public void logEvent(String event){
        if(!mixpanelAPI.hasOptedOutTracking())
            mixpanelAPI.track(event);
    }

    /**
     * Renews tokens in the background. It returns early when there are no stored credentials, no
     * id token or no refresh token. Otherwise it renews when expiresIn is below 15 * 60 = 900 or
     * hardRefreshToken is set: an expiresIn of 600 renews, 1200 does not unless forced. New
     * credentials are saved together with the old ones. Any exception while preparing the request
     * is caught and dropped.
     */
    public void refreshTokenIfRequired(){
        try {
            Credentials cred = BondleCredentialsManager.getCredentials(getApplicationContext());
            if (cred == null) return;
            String idToken = cred.getIdToken();
            if (idToken == null || idToken.isEmpty()) return;

            Long expiresIn = cred.getExpiresIn();
            String refreshToken = cred.getRefreshToken();
            if (refreshToken != null && (((expiresIn != null && expiresIn < 15 * 60L)) || hardRefreshToken)) {
                // Cleared before the asynchronous request starts, so a forced refresh is attempted
                // once even if the renewal then fails.
                hardRefreshToken = false;
                long delta = System.currentTimeMillis();
                AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(new Auth0(APPLICATION_CONTEXT.getString(R.string.com_auth0_client_id), RetrofitServiceFactory.at(APPLICATION_CONTEXT.getString(R.string.com_auth0_domain))));
                // The offline_access scope asks the authorization server to include a refresh
                // token in the renewed credentials.
                authenticationAPIClient.renewAuth(refreshToken)
                        .addParameter("scope", "openid offline_access email")
                        .start(new BaseCallback<Credentials, AuthenticationException>() {
                            @Override
                            public void onSuccess(Credentials result) {
                                // Logs the elapsed milliseconds between starting the renewal and
                                // receiving its result.
                                Logger.d("refresh Token In Async time taken { " + hardRefreshToken + " } " + (System.currentTimeMillis() - delta));
                                if (result != null) {
                                    BondleCredentialsManager.saveCredentials(getApplicationContext(), cred, result);
                                }
                            }

                            @Override
                            public void onFailure(AuthenticationException error) {
                                Logger.d("refreshTokenIfRequired: renewAuth error:" + error.getMessage());
                            }
                        });
            }

        } catch (Exception e){
        }

    }

    /**
     * Synchronized on the application instance. It first loads the cached user into USER, but only
     * if that cached user has an email, so an incomplete entry does not replace the current value.
     * It then fetches the profile from the server; a non-empty response replaces USER and is
     * written back to the credential store. Server errors and network failures are only logged.
     */
    public synchronized void syncUserDetails() {
        Credentials cred = BondleCredentialsManager.getCredentials(APPLICATION_CONTEXT);
        // Skips the sync when there is no id token, since the profile request would have no token
        // to send.
        if (cred.getIdToken() == null) return;

        User user = BondleCredentialsManager.getUserDetails(this);
        if (user != null && user.getEmail() != null) {
            USER = user;
        }
        AsyncTask.execute(() -> RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null) {
                        USER = user;
                        BondleCredentialsManager.updateUser(getApplicationContext(), USER);
                    }
                } else {
                    try {
                        ResponseBody body = response.errorBody();
                        // Logs the status code and, when present, the error body, for example
                        // "Unable to get user profile from server: 401 - " followed by the body
                        // text.
                        Logger.e("Unable to get user profile from server: " + response.code() + (body != null ? " - " + body.string() : ""));
                    } catch (IOException e) {
                        Logger.e("Unable to get user profile from server: " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Logger.e("Failure when getting user profile from server: " + t.getMessage());
            }
        }));
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        Log.e("getWorkManagerConfiguration", "");
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.ERROR)
                .build();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserDetailsChangeEvent event) {
    }

    /**
     * Implemented by callers of showAnnotationSubscriptionPlanDialog; onSuccess runs after the
     * free trial has started and USER has been reloaded.
     */
    public interface AnnotationSubscriptionCallback {
        void onSuccess();
    }
}
