/*
 * Static helpers shared by the app's screens; besides one Gson that reads and writes Date as epoch
 * milliseconds, they keep no state of their own, though several read or write globals on BondleApp
 * (USER, SELECTED_PARTICIPANTS, SELECTED_IS_OWNER, API_GATEWAY_KEY). Server error bodies are
 * parsed with that Gson into ErrorResponse and shown as snackbars or toasts, and
 * showLongErrorMessage swaps in a no-internet notice when the device is offline. Date helpers turn
 * epoch milliseconds into display labels and elapsed-time checks, which processListViewModel uses
 * to fill a conversation row's icon, date label and last-action text. Other helpers cover MIME
 * lookup, copying files under the external cache temp folder, SharedPreferences flags,
 * subscription feature checks and small view tweaks.
 */
package com.ralnozo.bondle.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.datadog.android.Datadog;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.ConversationListViewModel;
import com.ralnozo.bondle.model.ConversationView;
import com.ralnozo.bondle.model.ErrorResponse;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UnifiedMessage;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.WebSocketService;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.orhanobut.logger.Logger;
import com.scottyab.rootbeer.RootBeer;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, including the nested callback interface.
 */
public class Utils {

    /**
     * Gson that reads and writes dates as epoch milliseconds
     */

    public static final Gson GSON_WITH_DATE_AS_LONG = new GsonBuilder()
            .registerTypeAdapter(Date.class,
                    (JsonDeserializer<Date>) (json1, typeOfT, context) -> new Date(json1.getAsJsonPrimitive().getAsLong()))
            .registerTypeAdapter(Date.class,
                    (JsonSerializer<Date>) (src, typeOfSrc, context) -> src == null ? null : new JsonPrimitive(src.getTime())).create();

    /**
     * Returns the provider's display name from the first row. It returns null when the query gives
     * no cursor or no row, and also when anything throws, because every exception is logged and
     * swallowed.
     */
    @Nullable
    public static String queryFileNameFromUri(ContentResolver contentResolver, Uri uri) {
        // try-with-resources closes the cursor on every path, including the early return from
        // inside the block.
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            Logger.e("queryFileNameFromUri" + e.toString());
        }

        return null;
    }

    /**
     * Calls each service getter once and discards the result, so the calls matter only for what
     * the factory does when each service is first requested.
     */
    public static void initialServices() {
        RetrofitServiceFactory.getConversationService();
        RetrofitServiceFactory.getFileService();
        RetrofitServiceFactory.getUserDeviceService();
        RetrofitServiceFactory.getMyDocumentsService();
        RetrofitServiceFactory.getUserService();
    }

    /**
     * When the device is online, shows errorMessage in a long red snackbar. Otherwise errorMessage
     * is ignored and a short, uncoloured no-internet message appears instead. Connectivity is
     * checked with the application context, so root only supplies the anchor view and the string
     * resources.
     */
    public static void showLongErrorMessage(View root, String errorMessage) {
        //if device online then show the error otherwise tell user to connect to internet.
        if (isOnline(BondleApp.APPLICATION_CONTEXT)) {
            showSnackBarMessage(root, errorMessage, false, true);
        } else {
            showSnackBarMessage(root, root.getContext().getString(R.string.no_internet_available), true, false);
        }
    }

    /**
     * isShortTime picks LENGTH_SHORT over LENGTH_LONG, and isError paints the snackbar background
     * red.
     */
    private static void showSnackBarMessage(View root, String errorMessage, boolean isShortTime, boolean isError) {
        int timeToShow = isShortTime ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
        Snackbar snackbar = Snackbar.make(root, errorMessage, timeToShow);

        View snackView = snackbar.getView();

        //Highlight error messages in red
        if (isError) {
            snackView.setBackgroundColor(Color.RED);
        }

        // Raises the line limit to 10 so long server errors are not cut off; the lookup depends on
        // the Material snackbar layout's snackbar_text id.
        TextView snackTextView = snackView.findViewById(R.id.snackbar_text);
        snackTextView.setMaxLines(10);

        snackbar.show();
    }

    /**
     * A null context is ignored. toggleSoftInput toggles, so calling this while the keyboard is
     * already showing hides it.
     */
    public static void showKeyboard(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Both arguments must be non-null. The view only supplies the window token that identifies
     * whose keyboard to hide.
     */
    public static void hideKeyboard(View view, Context context) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An English locale puts the month first, so 0 ms in a UTC zone gives "Jan 01, 1970". Any
     * other language puts the day first, "01 Jan 1970", with month names taken from the device
     * locale.
     */
    public static String getDisplayDate(long dateMilliSec) {
        String fortmat;
        if (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {
            // English
            fortmat = "MMM dd, yyyy";
        } else {
            fortmat = "dd MMM yyyy";
        }
        return DateFormat.format(fortmat, dateMilliSec).toString();
    }

    /**
     * The format is the same for every locale; for example, 0 ms in a UTC zone gives "1970-01-01
     * 00:00:00".
     */
    public static String getDisplayDateAndTime(long dateMilliSec) {
        String fortmat = "yyyy-MM-dd HH:mm:ss";
        return DateFormat.format(fortmat, dateMilliSec).toString().toUpperCase();
    }

    /**
     * 12-hour clock with the AM/PM marker upper-cased, so 13:05 becomes "01:05 PM".
     */
    public static String getDisplayTime(long dateMilliSec) {
        String fortmat = "hh:mm a";
        return DateFormat.format(fortmat, dateMilliSec).toString().toUpperCase();
    }

    /**
     * The whole string is upper-cased, including the month name and the zone name in parentheses,
     * so "Jan" appears as "JAN".
     */
    public static String getDisplayDateWithTimezone(long dateMilliSec) {
        String fortmat = "MMM dd, yyyy (z)";
        return DateFormat.format(fortmat, dateMilliSec).toString().toUpperCase();
    }

    /**
     * Uses the same language split as getDisplayDate and adds a 12-hour time; here the AM/PM
     * marker keeps the case the locale gives it.
     */
    public static String getMessageDisplayDateAndTime(long dateMilliSec) {
        String fortmat;
        if (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {
            // English
            fortmat = "MMM dd, yyyy hh:mm a";
        } else {
            fortmat = "dd MMM yyyy hh:mm a";
        }
        return DateFormat.format(fortmat, dateMilliSec).toString();
    }


    public static String getMimeType(File file, ContentResolver contentResolver) {
        return getMimeType(Uri.fromFile(file), contentResolver);
    }

    public static String getMimeType(Uri uri, ContentResolver contentResolver) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = contentResolver.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public static MediaType getMediaType(Uri uri, ContentResolver contentResolver) {
        String mimeType = getMimeType(uri, contentResolver);
        // An unresolved type falls back to application/octet-stream.
        return MediaType.parse(TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType);
    }

    /**
     * Same octet-stream fallback as the Uri variant, but the type is guessed from the name's
     * extension only; for example, "report.PDF" gives application/pdf.
     */
    public static MediaType getMediaType(String filename) {
        String mimeType = getMimeType(filename);
        return MediaType.parse(TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType);
    }

    /**
     * A null name returns an empty string. Otherwise the result is whatever MimeTypeMap gives,
     * which may be null for an unknown or missing extension. Guava takes the text after the last
     * dot, so "a.tar.gz" looks up "gz".
     */
    public static String getMimeType(String fileName) {
        String mimeType = "";
        if (fileName != null) {
            String fileExtension = Files.getFileExtension(fileName);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * A space is always put between the parts and then trimmed, so a missing part leaves no stray
     * space: (null, "Lee") gives "Lee" and (null, null) gives "". The result is HTML-escaped, so
     * "A&B" comes back as "A&amp;B".
     */
    public static String getFullNameFromFirstLast(String first, String last) {
        StringBuilder fullNameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            fullNameBuilder.append(first);
        }
        fullNameBuilder.append(" ");
        if (!TextUtils.isEmpty(last)) {
            fullNameBuilder.append(last);
        }
        return TextUtils.htmlEncode(fullNameBuilder.toString().trim());
    }


    /**
     * Activity action bar doesn't follow style.xml,  So we need to find the ImageButton directly,
     * and then change the color of it.
     */
    public static void setOverflowButtonColor(@NotNull final Activity activity, final int color) {
        // The overflow button is matched by its content description, which is the AppCompat
        // overflow string.
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // The listener stays registered, so it runs on every layout pass and tints the button
        // again whenever the action bar is rebuilt, including when the button does not exist yet
        // at call time.
        viewTreeObserver.addOnGlobalLayoutListener(() -> {
            final ArrayList<View> outViews = new ArrayList<>();
            decorView.findViewsWithText(outViews, overflowDescription,
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // No overflow button exists in this layout pass, so there is nothing to tint yet.
            if (outViews.isEmpty()) {
                return;
            }
            // Only the first match is tinted. The cast assumes AppCompat renders the overflow
            // button as an AppCompatImageView.
            final AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
            overflow.setColorFilter(color);
        });
    }

    /**
     * Reading the error body as a string consumes it, then the String overload shows it. A
     * response without an error body shows nothing.
     */
    public static void handleError(@NotNull final Activity activity,
                                   @NotNull final Response<?> response) throws IOException {
        final ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            handleError(activity, errorBody.string());
        }
    }

    /**
     * Shows the error_ prefix followed by the JSON message when the body parses to an
     * ErrorResponse with a non-empty message, and by the raw body otherwise. Text that Gson cannot
     * read as an ErrorResponse lands in the catch and is also shown raw, so the user sees a
     * snackbar in every case.
     */
    public static void handleError(@NotNull final Activity activity, @NotNull String errorResponse) {
        try {
            ErrorResponse errorResponseObject = GSON_WITH_DATE_AS_LONG.fromJson(errorResponse, ErrorResponse.class);

            final String errorMessageFromJson = errorResponseObject != null ? errorResponseObject.getMessage() : null;

            Utils.showLongErrorMessage(activity.getWindow().getDecorView().getRootView(),
                    activity.getString(R.string.error_)
                            + (TextUtils.isEmpty(errorMessageFromJson) ? errorResponse : errorMessageFromJson));

        } catch (final IllegalStateException | JsonSyntaxException exception) {
            //handle a non json error response
            Utils.showLongErrorMessage(activity.getWindow().getDecorView().getRootView(),
                    activity.getString(R.string.error_) + errorResponse);

        }
    }

    /**
     * Toast counterpart of handleError(Activity, String) for callers that have only a Context; it
     * chooses the message text the same way.
     */
    public static void handleErrorInToast(@NotNull final Context context, @NotNull String errorResponse) {
        try {
            ErrorResponse errorResponseObject = GSON_WITH_DATE_AS_LONG.fromJson(errorResponse, ErrorResponse.class);

            final String errorMessageFromJson = errorResponseObject != null ? errorResponseObject.getMessage() : null;

            Toast toast = Toast.makeText(context,
                    context.getString(R.string.error_)
                            + (TextUtils.isEmpty(errorMessageFromJson) ? errorResponse : errorMessageFromJson),
                    Toast.LENGTH_LONG);
            toast.show();
        } catch (final IllegalStateException | JsonSyntaxException exception) {
            //handle a non json error response
            Toast toast = Toast.makeText(context, context.getString(R.string.error_) + errorResponse, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Any failure while reading or showing the body, including IOException, is logged here and not
     * rethrown.
     */
    public static void handleError(@NotNull final CoordinatorLayout root,
                                   @NotNull final Response<?> response) throws IOException {
        try {
            final ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                handleError(root, errorBody.string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("handleError", e.toString());
        }
    }

    /**
     * Logs the raw body, then shows either the JSON message or the raw body after the error_
     * prefix. If the chosen text contains "blacklist", nothing is shown. This overload does not
     * catch Gson parse exceptions itself; when it is reached through the Response overload, those
     * exceptions are logged there.
     */
    public static void handleError(@NotNull final CoordinatorLayout root, @NotNull final String errorResponse) {
        com.google.firebase.crashlytics.internal.Logger.getLogger().e(errorResponse);
        ErrorResponse errorResponseObject = GSON_WITH_DATE_AS_LONG.fromJson(errorResponse, ErrorResponse.class);

        final String errorMessageFromJson = errorResponseObject != null ? errorResponseObject.getMessage() : null;

        // This branch shows the raw body and the else branch shows the JSON message. In each
        // branch the "blacklist" test is applied to the text that branch would show.
        if (TextUtils.isEmpty(errorMessageFromJson)) {
            if (!errorResponse.contains("blacklist")) {
                Utils.showLongErrorMessage(root, root.getContext().getString(R.string.error_)
                        + (TextUtils.isEmpty(errorMessageFromJson) ? errorResponse : errorMessageFromJson));
            }
        } else {
            if (!errorMessageFromJson.contains("blacklist")) {
                Utils.showLongErrorMessage(root, root.getContext().getString(R.string.error_)
                        + (TextUtils.isEmpty(errorMessageFromJson) ? errorResponse : errorMessageFromJson));
            }
        }
    }

    /**
     * Consumes the error body. A missing body passes null down, which Gson parses to no object, so
     * the result is "Unknown error".
     */
    public static String getErrorMessage(@NotNull final Response<?> response) throws IOException {
        final ResponseBody errorBody = response.errorBody();
        return getErrorMessage(errorBody != null ? errorBody.string() : null);
    }

    /**
     * Returns the JSON message when there is one. When Gson yields no object, for null or empty
     * input, the result is "Unknown error". When the object's message is empty, the raw text comes
     * back. Input that is not JSON throws Gson's exception to the caller.
     */
    public static String getErrorMessage(String errorResponse) {
        ErrorResponse errorResponseObject = GSON_WITH_DATE_AS_LONG.fromJson(errorResponse, ErrorResponse.class);

        String errorMessageFromJson;
        if (errorResponseObject != null) {
            errorMessageFromJson = errorResponseObject.getMessage();
        } else {
            errorMessageFromJson = "Unknown error";
        }

        return TextUtils.isEmpty(errorMessageFromJson) ? errorResponse : errorMessageFromJson;

    }

    /**
     * Matching ignores case and expects the extension without its dot. "PDF" gets the pdf icon,
     * but ".pdf", null and unknown extensions fall through to the generic file icon.
     */
    public static int getFileIcon(final String fileExtension) {
        if ("doc".equalsIgnoreCase(fileExtension) || "docx".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.doc;
        } else if ("xls".equalsIgnoreCase(fileExtension) || "xlsx".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.xls;
        } else if ("ppt".equalsIgnoreCase(fileExtension) || "pptx".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.ppt;
        } else if ("pdf".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.pdf;
        } else if ("txt".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.txt;
        } else if ("csv".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.csv;
        } else if ("html".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.html;
        } else if ("json".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.json_file;
        } else if ("mp3".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.mp3;
        } else if ("mp4".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.mp4;
        } else if ("png".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.png;
        } else if ("jpg".equalsIgnoreCase(fileExtension) || "jpeg".equalsIgnoreCase(fileExtension)) {
            return R.mipmap.jpg;
        }

        return R.mipmap.file;
    }

    /**
     * From Android Q the cursor drawable is set through the public API. Older releases set
     * TextView's private cursor-resource field by reflection, and a failure there only shows an
     * error snackbar.
     */
    public static void setSearchViewCursorColor(Activity activity, SearchView searchView) {

        // search_src_text is the text field inside the AppCompat SearchView.
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchTextView.setTextCursorDrawable(R.drawable.bondle_orange_cursor);
        } else {
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.bondle_orange_cursor);
            } catch (Exception e) {
                showLongErrorMessage(activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.error_setting_cursor_color) + e.getMessage());
            }
        }
        // The left margin is changed on the existing params object and not reassigned, so it shows
        // only when the frame is next laid out.
        LinearLayout searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
        params.leftMargin = 0;
    }

    /**
     * Intro and showcase flags share one preferences file and default to true, so a key never
     * stored means "show it". A null context means never show.
     */
    public static boolean shouldDisplayIntro(final String key, final Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(context.getString(R.string.showcase_preferences), Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }

    /**
     * Stores false under key, so both shouldDisplayIntro and shouldDisplayShowcase return false
     * for that key afterwards. apply writes asynchronously.
     */
    public static void didFinishedIntro(final String key, final Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(context.getString(R.string.showcase_preferences), Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, false)
                .apply();
    }

    /**
     * Same file, key and default as shouldDisplayIntro, so a key marked finished by either "did"
     * method answers false here too.
     */
    public static boolean shouldDisplayShowcase(final String key, final Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(context.getString(R.string.showcase_preferences), Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }

    /**
     * Unlike didFinishedIntro there is no null check, so context must be non-null.
     */
    public static void didFinishedShowcase(final String key, @NotNull final Context context) {
        context.getSharedPreferences(context.getString(R.string.showcase_preferences), Context.MODE_PRIVATE)
                .edit().putBoolean(key, false).apply();
    }

    /**
     * Task settings live in their own preferences file. A key that was never saved returns an
     * empty string, not null.
     */
    public static String getTaskSettings(final String key, @NotNull final Context context) {
        return context.getSharedPreferences(context.getString(R.string.task_preferences), Context.MODE_PRIVATE)
                .getString(key,"");
    }

    /**
     * Overwrites any earlier value for the key; getTaskSettings reads it back.
     */
    public static void saveTaskSettings(final String key, final String settings, @NotNull final Context context) {
        context.getSharedPreferences(context.getString(R.string.task_preferences), Context.MODE_PRIVATE)
                .edit().putString(key, settings).apply();
    }


    /**
     * Uses the NetworkInfo API and returns true only when an active network exists and reports
     * itself connected. Whether the server can be reached is not checked.
     */
    public static boolean isOnline(@NotNull final Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Any status other than STATUS_FAILED counts as success, so pending, running or paused
     * downloads also return true. An unknown id, which gives no row, or a null cursor returns
     * false, and the finally block closes the cursor after the check.
     */
    public static boolean isDownloadSuccessful(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null is rejected; otherwise the whole sequence must match Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * The limit is 20 × 1024 × 1024 = 20,971,520 bytes. A file of exactly that size passes, and
     * one byte more exceeds the limit.
     */
    public static boolean doesExeedFileSizeLimit(@NotNull final long fileSizeInByte) {
        //file size limit set to 20 MB, if it changes then need to update following numbers
        return fileSizeInByte > 20L * 1024 * 1024 ? true : false;
    }

    /** True when the provider declares the file's size and it is over the limit, so the file need not be read to know. */
    public static boolean doesDeclaredSizeExeedFileSizeLimit(ContentResolver contentResolver, Uri uri) throws IOException {
        // Opening the descriptor can throw, and that reaches the caller. A null descriptor or
        // UNKNOWN_LENGTH returns false, so an undeclared size never counts as too large here.
        try (AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(uri, "r")) {
            return afd != null && afd.getLength() != AssetFileDescriptor.UNKNOWN_LENGTH && doesExeedFileSizeLimit(afd.getLength());
        }
    }

    /**
     * Short, rounded human-readable size; the units and the divisor come from the platform
     * formatter.
     */
    public static String getFileSize(long fileSizeInByte, Context context) {
        return Formatter.formatShortFileSize(context, fileSizeInByte);
    }

    /**
     * BondleApp.USER and its subscription plan must be non-null. The plan name must equal "pro"
     * exactly, including case.
     */
    public static boolean isProUser() {
        return BondleApp.USER.getSubscriptionPlan().getPlanName().equals("pro");
    }

    public static boolean hasAnnotationsSubscriptionFeature() {
        return hasFeature("annotation");
    }

    /**
     * This checks the conversation itself, not the user's plan: the conversation must be pro and
     * list "annotation" among its features.
     */
    public static boolean hasAnnotationsSubscriptionFeatureInConversation(ConversationView conversationView) {
        return conversationView.isPro() && conversationView.getFeatures().contains("annotation");
    }

    /**
     * Same rule applied to the UI conversation model.
     */
    public static boolean hasAnnotationsSubscriptionFeatureInConversation(@NotNull UIConversation conversationView) {
        return conversationView.isPro() && conversationView.getFeatures().contains("annotation");
    }

    public static boolean hasTaskSubscriptionFeature() {
        return hasFeature("create_task");
    }

    public static boolean hasFolderSubscriptionFeature() {
        return hasFeature("create_folder");
    }

    public static boolean hasMyDriveSubscriptionFeature() {
        return hasFeature("my_drive");
    }

    /**
     * Every plan feature check comes through here: the cached user's plan feature list must
     * contain the exact feature string, and the user and plan must be non-null.
     */
    private static boolean hasFeature(String featureName) {
        return BondleApp.USER.getSubscriptionPlan().getFeatures().contains(featureName);
    }

    /**
     *
     * This method gets the difference in days between the date in Parameter and now
     */
    private static int getDifferenceOfDateInDays(Date dateParam) {
        // Positive when dateParam is in the past. TimeUnit truncates toward zero, so 47 hours ago
        // gives 1 day and 23 hours ago gives 0.
        long differenceMilliSec = getDifferenceOfDateInMillis(dateParam.getTime());
        return (int) TimeUnit.DAYS.convert(differenceMilliSec, TimeUnit.MILLISECONDS);
    }

    /**
     *
     * This method gets the difference in milliseconds between the time in Parameter and now
     */
    private static long getDifferenceOfDateInMillis(long mills) {
        // Now minus the given time, so past times give positive values and future times give
        // negative ones.
        return new Date().getTime() - mills;
    }

    private static int getDifferenceOfDateInHours(Date dateParam) {
        long differenceMilliSec = getDifferenceOfDateInMillis(dateParam.getTime());
        // Whole elapsed hours, truncated; for example, 119 minutes gives 1 hour.
        return (int) ((differenceMilliSec / (1000 * 60 * 60)));
    }

    private static int getDifferenceOfDateInMinutes(Date dateParam) {
        long differenceMilliSec = getDifferenceOfDateInMillis(dateParam.getTime());
        // Returns only the minutes past the last full hour, so 75 minutes ago gives 15.
        long differneceMins = (differenceMilliSec / (1000 * 60)) % 60;
        return (int) differneceMins;
    }

    /**
     * Wraps the epoch milliseconds in a Date and applies the same check.
     */
    public static boolean canModifyWithinRestrictedTime(long createdTimeMills) {
        return canModifyWithinRestrictedTime(new Date(createdTimeMills));
    }
    /**
     *
     * This method returns true if given date is at most 7 minutes ago
     */
    public static boolean canModifyWithinRestrictedTime(Date dateParam) {
        // Because days and hours must both be zero, the minutes value equals the full elapsed
        // minutes. So 7 min 59 s ago passes (7) and 8 minutes fails. A future time gives zero or
        // negative parts, which also pass.
        int differneceOfDays = getDifferenceOfDateInDays(dateParam);
        int differneceOfHours = getDifferenceOfDateInHours(dateParam);
        int differneceOfMins = getDifferenceOfDateInMinutes(dateParam);
        return (differneceOfDays == 0 && differneceOfHours == 0 && differneceOfMins <= 7);
    }
    /**
     *
     * This method returns true if given date is less than 2 hours ago
     */
    public static boolean canDeleteFileWithinRestrictedTime(Date dateParam) {
        // Compares whole hours, so up to 1 h 59 m 59 s ago passes and two full hours fails. Future
        // dates give zero or negative hours and pass.
        int differneceOfHours = getDifferenceOfDateInHours(dateParam);
        return (differneceOfHours < 2);
    }

    /**
     * This method will add more parameters to the model received from api
     */
    public static void processListViewModel(final Context context,
                                            ConversationListViewModel listViewModel,
                                            UIConversation convModel) {
        // Fills the view model in three independent steps: a letter icon from the topic, a preload
        // of the organisation logo, and the date and action labels from the latest message.
        String topic = convModel.getTopic();
        if (topic != null && !topic.trim().isEmpty()) {
            StringBuilder letter = new StringBuilder();
            // The icon letter is the first character of the topic's first space-separated word.
            // Leading spaces are ignored.
            letter.append(topic.trim().split(" ")[0].charAt(0));
            // The colour comes from ColorGenerator, keyed on the full untrimmed topic. 32 goes to
            // buildRoundRect as the corner radius. For example, the topic "  sales team" gives the
            // letter "S".
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .endConfig()
                    .buildRoundRect(letter.toString().toUpperCase(), ColorGenerator.get(context).getColor(topic), 32);

            // A missing or blank topic keeps whatever icon the view model already has.
            listViewModel.setConversationIcon(drawable);
        }

        // The preload only warms Glide's cache for the logo URL. Glide rejects a destroyed
        // activity with IllegalArgumentException, which is logged so that building the list
        // continues.
        if (!TextUtils.isEmpty(convModel.getOrganizationLogo())) {
            try {
                Glide.with(context)
                        .load(convModel.getOrganizationLogo())
                        .preload();
            }catch (IllegalArgumentException ie) {
                com.google.firebase.crashlytics.internal.Logger.getLogger().e("Failed to start a load for a destroyed activity");
            }
        }

        UnifiedMessage latestUnifiedMessage = convModel.getLatest();
        if (latestUnifiedMessage != null) {
            // The latest message must carry a timestamp, because the boxed value is unboxed when
            // the Date is built.
            final Long milliTime = latestUnifiedMessage.getUt();

            // The absolute value treats future timestamps like past ones. Under 24 hours (0 days)
            // the row shows the time, such as "03:15 PM"; 24 to 47 hours shows "yesterday"; 48
            // hours or more shows the date. These are elapsed 24-hour periods, not calendar days,
            // so a message from 23:50 viewed at 09:00 the next morning shows a time.
            int dateDiff = Math.abs(Utils.getDifferenceOfDateInDays(new Date(milliTime)));
            if (dateDiff < 2) {
                if (dateDiff == 0) {
                    listViewModel.setLastActivityDateLabel(Utils.getDisplayTime(milliTime));
                } else {
                    listViewModel.setLastActivityDateLabel(context.getString(R.string.yesterday));
                }
            } else {
                listViewModel.setLastActivityDateLabel(Utils.getDisplayDate(milliTime));
            }

            String userDisplayName;
            // Names longer than 15 characters are cut to 15 and then to their first
            // space-separated word: "Abcdefgh Ijklmnopq" becomes "Abcdefgh", while a 20-letter
            // single word keeps its first 15 letters. Shorter names are kept whole, and the name
            // must be non-null.
            if (latestUnifiedMessage.getUserDisplayName().length() > 15) {
                userDisplayName = latestUnifiedMessage.getUserDisplayName().substring(0, Math.min(latestUnifiedMessage.getUserDisplayName().length(), 15)).split(" ")[0];
            } else {
                userDisplayName = latestUnifiedMessage.getUserDisplayName();
            }
            String messageText = latestUnifiedMessage.getText();
            // A null subtype becomes "" because switching on a null String throws. An empty
            // subtype then takes the default branch and is shown as a plain message.
            String subType = latestUnifiedMessage.getSubtype() != null ? latestUnifiedMessage.getSubtype() : "";
            // Each event subtype picks a string resource and fills it with the shortened user name
            // and, for task and file events, the task or file name.
            switch (subType) {
                case "task_create":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._created_the_task, userDisplayName, latestUnifiedMessage.getTaskName()));
                    break;

                case "task_comment_update":
                case "task_comment":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._task_comment_update, userDisplayName, latestUnifiedMessage.getTaskName()));
                    break;
                case "close":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._closed_the_conversation, userDisplayName));
                    break;
                case "reopen":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._reopened_the_conversation, userDisplayName));
                    break;
                case "joined":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._joined, userDisplayName));
                    break;
                case "left":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._left, userDisplayName));
                    break;
                case "removed":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._removed_participant, userDisplayName));
                    break;
                case "auto_joined":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string.added_by_system, userDisplayName));
                    break;
                case "invited":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._invited_new_participant, userDisplayName));
                    break;
                case "auto_removed":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string.removed_by_system, userDisplayName));
                    break;
                case "task_reopen":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._reopened_task_, userDisplayName, latestUnifiedMessage.getTaskName()));
                    break;
                case "rejected":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._rejected, userDisplayName));
                    break;
                case "task_complete":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._completed_task, userDisplayName, latestUnifiedMessage.getTaskName()));
                    break;
                case "email_not_received":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._email_not_received, userDisplayName));
                    break;
                case "set_ownership":
                    // Ownership grants are shown as the name followed by the message text itself,
                    // without a resource string.
                    listViewModel.setLastActivityActionLabel(String.format("%s %s", userDisplayName, messageText));
                    break;
                case "unset_ownership":
                    // Removing ownership passes the event text, not the message text, as the
                    // second argument.
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._unset_ownwership, userDisplayName, latestUnifiedMessage.getEventText()));
                    break;
                case "file_share":
                case "file_version":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._shared_a_file, userDisplayName, latestUnifiedMessage.getFileName()));
                    break;
                case "system_email_new_cc":
                    // New-CC events also join the name and the event text directly.
                    listViewModel.setLastActivityActionLabel(String.format("%s %s", userDisplayName, latestUnifiedMessage.getEventText()));
                    break;
                case "system_email_saved":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._system_email_saved, userDisplayName));
                    break;
                case "file_comment":
                case "file_comment_update":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._file_comment_update, userDisplayName, latestUnifiedMessage.getFileName()));
                    break;
                case "task_comment_delete":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._deleted_comment_on_task, userDisplayName, latestUnifiedMessage.getTaskName()));
                    break;
                case "file_comment_delete":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string.file_comment_delete_, userDisplayName, latestUnifiedMessage.getFileName()));
                    break;
                case "message_delete":
                    listViewModel.setLastActivityActionLabel(context.getString(R.string._deleted_message, userDisplayName));
                    break;
                default:
                    // Plain messages read "name: text", with the name cut to 10 characters and the
                    // text to 60. A 100-character message keeps its first 60 characters, and
                    // messageText must be non-null here.
                    listViewModel.setLastActivityActionLabel(String.format("%s: %s", userDisplayName.substring(0, Math.min(userDisplayName.length(), 10)), messageText.substring(0, Math.min(messageText.length(), 60))));
                    break;
            }
        }
    }

    /**
     * A null user or a user without an id is not an owner; otherwise the id string goes to the
     * String overload.
     */
    public static boolean isOwner(User participant) {
        if (participant != null) {
            UUID participantId = participant.getId();
            if (participantId != null) {
                return isOwner(participantId.toString());
            }

        }
        return false;
    }

    /**
     * Looks the user up in the selected conversation's participants; when none are loaded,
     * falls back to the cached owner flag.
     */
    public static boolean isOwner(String participantId) {
        // When a participant list is loaded, a matching participant who is an owner sets
        // SELECTED_IS_OWNER to true. The fallback branch returns that flag when the list is later
        // null or empty. A loaded list with no owning match returns false and leaves the flag
        // unchanged.
        if (BondleApp.SELECTED_PARTICIPANTS != null && !BondleApp.SELECTED_PARTICIPANTS.isEmpty()) {
            for (Participant participant : BondleApp.SELECTED_PARTICIPANTS) {
                if (participant.getUserId().equals(participantId) && participant.isOwner()) {
                    BondleApp.SELECTED_IS_OWNER = true;
                    return true;
                }
            }
            return false;
        } else {
            return BondleApp.SELECTED_IS_OWNER;
        }
    }


    /**
     * Given a file deletes recursively
     */
    public static void deleteRecursive(@Nullable File f) {
        // Depth-first: children go before their directory, since File.delete fails on a non-empty
        // directory. When listFiles returns null, only the directory itself is tried. A failed
        // delete is logged and the walk carries on.
        if (f != null) {
            try {
                if (f.isDirectory()) {
                    File[] children = f.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            deleteRecursive(child);
                        }
                    }
                }

                if(!f.delete()) {
                    com.google.firebase.crashlytics.internal.Logger.getLogger().w("Failed to delete file" + f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes {@link android.content.Context#getExternalCacheDir()}/temp and its content.
     */
    public static void deleteTempFiles(@NotNull final Context context) {
        // getTempFolder creates the folder if it is missing, and it is then deleted with its
        // contents, so no temp folder remains after a successful call.
        final File tempFolder = getTempFolder(context);
        deleteRecursive(tempFolder);
    }

    public static String getMixPanelId() {
        if (BondleApp.USER != null) {
            return "bon-" + BondleApp.USER.getId().toString();
        }
        return null;
    }

    /**
     * The text is parsed as HTML, so markup in it is rendered. The balloon takes 72% of the screen
     * width, with its arrow on top, aligned to the anchor at its midpoint.
     */
    public static void displayTooltip(Context context, final View v, final String text) {
        Balloon balloon = new Balloon.Builder(context)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setWidthRatio(0.72f)
                .setTextGravity(Gravity.START)
                .setPadding(8)
                .setTextSize(15f)
                .setAlpha(0.98f)
                .setMargin(8)
                .setCornerRadius(4f)
                .setText(text)
                .setTextIsHtml(true)
                .setTextColor(ContextCompat.getColor(context, R.color.text_color))
                .setBackgroundColor(ContextCompat.getColor(context, R.color.bpWhite))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setArrowColor(ContextCompat.getColor(context, R.color.bpWhite))
                .build();

        balloon.show(v);
    }

    /**
     * Lets the field wrap and grow to 10 lines, then scroll inside itself.
     * IME_FLAG_NO_ENTER_ACTION keeps Enter inserting new lines instead of firing an editor action.
     */
    public static void makeEditTextMultiLine(EditText text) {
        text.setSingleLine(false);
        text.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setMaxLines(10);
        text.setVerticalScrollBarEnabled(true);
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setScrollBarStyle(EditText.SCROLLBARS_INSIDE_INSET);
    }

    /**
     * Drafts are kept per key in SharePrefUtil's encrypted preferences, and apply writes them
     * asynchronously. getPendingText returns "" for a key that was never saved.
     */
    public static void savePendingText(@NotNull final Context context, @NotNull String key,
                          @NotNull String text) {
        SharePrefUtil.getEncryptedBondleSharedPreferences(context).edit()
                .putString(key, text)
                .apply();
    }

    public static String getPendingText(@NotNull final Context context, @NotNull String key) {
        return SharePrefUtil.getEncryptedBondleSharedPreferences(context).getString(key, "");
    }



    /**
     * @return true if user's phone is suspected to be rooted
     */
    public static boolean isRootedDevice(Context context) {
        // A new RootBeer is built on every call, so nothing is cached between checks.
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }

    /**
     * Searches the running services for WebSocketService by its class name. Locking on the context
     * makes concurrent checks that pass the same context object run one after another.
     */
    public static boolean isWebSocketServiceRunning(Context context) {
        synchronized (context) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (WebSocketService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Calls the menu implementation's non-public setOptionalIconsVisible(true) by reflection so
     * overflow items show their icons. A menu class without that method only prints the exception.
     */
    public static void enableMenuIcons(@Nullable Menu menu) {
        if(menu != null) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears Glide's memory and disk caches
     */
    public static void clearGlideCache(final Context context) {
        try {
            // This method must be called on the main thread.
            Glide.get(context).clearMemory();

            // This method must be called on a background thread.
            final ExecutorService executor = Executors.newFixedThreadPool(1);
            // A single-thread executor runs the one disk-cache clear. shutdown lets that queued
            // task finish before the thread ends; it does not cancel it.
            executor.execute(() -> {
                try {
                    Glide.get(context).clearDiskCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the gateway key has been fetched and stored in BondleApp.API_GATEWAY_KEY.
     */
    public interface ApiGatewayKeyLoaded {
        void keysLoaded();
    }

    /**
     * Fetches the key only when none is cached. If a key already exists, or the request fails or
     * returns an unsuccessful response, the callback is never invoked.
     */
    public static void loadApiKeys(final ApiGatewayKeyLoaded callback) {
        if(BondleApp.API_GATEWAY_KEY == null) {
            RetrofitServiceFactory.getUserService()
                    .findApiGatewayLinkPreviewKey()
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if(response.isSuccessful()) {
                                // The key is stored before the callback runs so keysLoaded can
                                // read it. A successful empty body stores null, and the next call
                                // fetches again.
                                BondleApp.API_GATEWAY_KEY = response.body();
                                callback.keysLoaded();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
        }

    }

    /**
     * Returns {@link android.content.Context#getExternalCacheDir()}/temp, creating it if needed
     * @return temp folder
     */
    public static File getTempFolder(final Context context) {
        // getExternalCacheDir can return null when external storage is unavailable, and then the
        // File resolves as a relative "temp" path. mkdir creates only this last folder.
        final File tempFolder = new File(context.getExternalCacheDir(), "temp");
        if(!tempFolder.exists()) {
            tempFolder.mkdir();
        }
        return tempFolder;
    }

    public static File createCopyOfFile(final File originalFile, final String fileExtension, final Context context) {
        final File tempFolder = getTempFolder(context);

        // The name is "temp" plus the current epoch milliseconds plus fileExtension, which must
        // include its dot; ".pdf" gives temp<millis>.pdf.
        final File copyFile = new File(tempFolder, "temp" + System.currentTimeMillis() + fileExtension);
        try {
            copyFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed copy is only logged, so the returned file may be empty or partial; the File is
        // returned either way.
        try {
            copyFile(originalFile, copyFile);
        } catch (IOException e) {
            Logger.e("error while copy file", e);
        }

        return copyFile;
    }

    public static void copyFile(final File sourceFile, final File destFile) throws IOException {
        // Missing parent folders are created first, because opening the output stream needs the
        // parent directory to exist.
        if(!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies the whole source in one transferFrom call from offset 0. Opening the
            // FileOutputStream without append truncates an existing destination first, so a longer
            // old file leaves no tail behind.
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            // Both channels are closed even when the copy throws; closing a channel also closes
            // the stream it came from.
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Capitalises the first letter of each space-separated word and lower-cases the rest. A space
     * is added after each word until the output is as long as the input, which keeps runs of
     * spaces: "hello  WORLD" splits into "hello", "", "WORLD" and comes back as "Hello  World".
     */
    public static String toCamelCase(String name) {
        if (name == null)
            return null;
        StringBuilder text = new StringBuilder(name.length());
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                text.append(Character.toUpperCase(word.charAt(0)));
                text.append(word.substring(1).toLowerCase());
            }
            if (!(text.length() == name.length()))
                text.append(" ");
        }
        return text.toString();
    }

    /**
     * Sends the same language label to Datadog user info, only when a user is cached, and to the
     * Mixpanel People profile. The label comes from getLanguageString.
     */
    public static void setLanguagePropertyToMixPanel(final @NotNull MixpanelAPI mixpanel, final Context context) {
        final String language = getLanguageString(context);

        final Map<String, String> map = new HashMap<>();
        map.put("language", language);
        // send user's details to datadog
        if (BondleApp.USER != null) {
            Datadog.setUserInfo(BondleApp.USER.getId().toString(), null, null, map);
        }

        //Send if user prefers Spanish or English language
        mixpanel.getPeople().set("language", language);
    }

    /**
     * A saved locale takes priority over the device locale. Any saved value other than "en" (case
     * ignored), and any non-English device language, is reported as "Spanish", so a French device
     * with no saved locale reports Spanish.
     */
    public static String getLanguageString(Context context) {
        String localString;
        String languageLocale = SharePrefUtil.getLanguageLocale(context);
        if (languageLocale != null && !languageLocale.isEmpty()) {
            if (languageLocale.equalsIgnoreCase("en")) {
                localString = "English";
            } else {
                localString = "Spanish";
            }
        }else{
            if (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {
                // English
                localString = "English";
            } else {
                localString = "Spanish";
            }
        }
        return localString;
    }

    public static void openLink(Context context, String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                uri = Uri.parse("http://" + url);
            }
            intent.setData(uri);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The clip is labelled "message", and a short toast confirms the copy.
     */
    public static void copyToClipboard(Context context, String message){
        final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("message", message);
        manager.setPrimaryClip(clip);
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts plain text with line breaks to html, keeping a leading space after each break
     */
    public static Spanned getHtmlContent(String text) {
        // Null or empty text returns null rather than an empty Spanned, so callers must handle
        // null.
        Spanned spanned;
        if (!TextUtils.isEmpty(text)) {
            // The "\n " replacement must run first. If the order is swapped, the space after a
            // break is left as plain whitespace, which HTML collapses. For example, "a\n b"
            // becomes "a<br>&nbsp;b".
            String html = text.replace("\n ", "<br>&nbsp;").replace("\n", "<br>");
            // Uses FROM_HTML_MODE_LEGACY on N and later, and the one-argument overload on older
            // releases, which gives the same legacy parsing.
            spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(html);
        } else {
            spanned = null;
        }
        return spanned;
    }

}
