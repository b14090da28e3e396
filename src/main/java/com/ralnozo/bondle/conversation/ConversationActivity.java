/*
 * Shows the user's conversations on two pages, active and closed, in a ViewPager2 whose page is
 * picked by the toolbar spinner. populateConversations fetches the active list and then the closed
 * list into static fields on BondleApp, and checkSearchAndRefresh refreshes or filters whichever
 * page is visible. Search text and participant chips feed a filter debounced by 500 ms, with state
 * shared through the searchText and participantsFilter fields. Web-socket, chat and comment events
 * arrive through EventBus and trigger refreshes, or set flags that onResume acts on if the
 * activity was stopped. Startup also handles dynamic deep links, demo conversation creation, the
 * first-name dialog and in-app updates.
 */
package com.ralnozo.bondle.conversation;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.NetworkCallbackBaseAppCompatActivity;
import com.ralnozo.bondle.common.events.ChatMessageEvent;
import com.ralnozo.bondle.common.events.CommentEvent;
import com.ralnozo.bondle.common.events.ConversationsEvent;
import com.ralnozo.bondle.common.events.LoadMoreConversationEvent;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.databinding.ActivityConversationBinding;
import com.ralnozo.bondle.intro.IntroActivity;
import com.ralnozo.bondle.model.BriefUserDetail;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UpdateProfileNameRequest;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.user.UserProfileActivity;
import com.ralnozo.bondle.utils.AdapterUtils;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.LoggerHelper;
import com.ralnozo.bondle.utils.SharePrefUtil;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.websocket.Event;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.orhanobut.logger.Logger;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts both conversation list fragments and serves as their interaction listener. It also handles
 * runtime permission results and the overridden network callbacks such as reloadData and
 * displayErrorInSnackbar.
 */
public class ConversationActivity extends NetworkCallbackBaseAppCompatActivity implements RuntimePermissionListener,
        ActiveConversationFragment.OnListFragmentInteractionListener,
        ClosedConversationFragment.OnListFragmentInteractionListener,
        ComponentCallbacks2 {

    /**
     * Both progress dialogs are built in onCreate. The demo dialog cannot be cancelled and is
     * shown while createSystemConversations runs.
     */
    private SweetAlertDialog processDialog;
    private SweetAlertDialog startDemoProcessDialog;
    /**
     * True while a demo-creation request is in flight, so startDemoConversation ignores any call
     * made in the meantime. Both of its callbacks clear the flag.
     */
    private boolean processing;

    /**
     * Kept between calls so requestUserDetails builds the dialog only once. It is set back to null
     * after Save and in onDestroy, so the next call builds a new one.
     */
    private AlertDialog requestProfileNameDialog;

    /**
     * Stops showAllowContactsAccessPermissionDialog from stacking a second dialog. Either button
     * and the dismiss listener clear it.
     */
    private boolean allowAccessPermissionDialogOpened;

    /**
     * Request code passed to startUpdateFlowForResult in checkUpdate.
     */
    public static final int APP_UPDATE_REQUEST = 1001;
    /**
     * Refetches both lists and refreshes or filters the visible page. It then clears the
     * deferred-load flags, because this reload already covers what onResume would have done. The
     * offline banner follows the current connection state.
     */
    @Override
    public void reloadData() {
        Utils.loadApiKeys(() -> {

        });
        populateConversations();
        checkSearchAndRefresh();
        loadBothFragments = false;
        loadDataOnResume = false;
        if (Utils.isOnline(this)) {
            binding.noInternetTv.setVisibility(View.INVISIBLE);
        } else {
            binding.noInternetTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorted active list from the last successful fetch. It stays null until then, which the
     * deep-link handler in onCreate checks, and onDestroy sets it back to null.
     */
    private List<UIConversation> conversations;
    private List<UIConversation> closedConversations;

    /**
     * Conversation id taken from the last path segment of a dynamic link. It is kept until a
     * fetched active conversation matches it, then cleared so the detail screen opens only once.
     */
    private String deepLinkConversationId;

    /**
     * Menu saved by onCreateOptionsMenu. setupSearchViewWithQuery does nothing while it is null.
     */
    private Menu menu;
    ActivityConversationBinding binding;
    private AppUpdateManager appUpdateManager;

    /**
     * Registered in checkUpdate and unregistered in onDestroy. Shows the progress bar while an
     * update downloads, and the install snackbar once it has downloaded.
     */
    InstallStateUpdatedListener listener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackBarForCompleteUpdate();
        } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
            showProgressBar();
        }
    };

    /**
     * Created once per activity and returned by the pager adapter in setupFragments, so calls made
     * through these fields reach the fragments the pager shows. Page 0 holds the active fragment
     * and page 1 the closed one.
     */
    final ActiveConversationFragment activeConversationFragment = new ActiveConversationFragment();
    final ClosedConversationFragment closedConversationFragment = new ClosedConversationFragment();

    /**
     * Suggestion adapter for the search view. displayParticipant replaces its cursor, and that
     * cursor's _ID column is an index into BondleApp.briefUserDetailList.
     */
    private SimpleCursorAdapter mSearchParticipantAdapter;
    /**
     * Current free-text query. It can become null when read from a bundle or from
     * BondleApp.conversationListQuery, which is why readers replace null with "" before using it.
     */
    public String searchText = "";

    /**
     * Main-thread handler and the single pending filter runnable. Every code path that posts a new
     * runnable removes the previous one first, so only the latest query or chip change is applied.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Set by onStart and onStop. Event handlers read it to decide whether to refresh now or defer
     * the refresh to onResume.
     */
    private boolean isStopped = false;
    /**
     * Set by EventBus handlers while the activity is stopped, so onResume refetches and refreshes
     * the visible page.
     */
    private boolean loadDataOnResume = false;
    /**
     * Asks onResume to refresh both pages. It is set when a conversation was closed or reopened,
     * because that conversation moves from one list to the other.
     */
    private boolean loadBothFragments = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConversationBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        // Posted filter runnables run on the UI thread because this handler uses the main looper.
        handler = new Handler(Looper.getMainLooper());
        // Swiping is turned off, so only the spinner listener changes the page.
        binding.viewpager.setUserInputEnabled(false);
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("searchText");
        }
        // Restoring from a bundle can return null, which is replaced with "" here.
        searchText = searchText == null ? "" : searchText;


        startDemoProcessDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        startDemoProcessDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        startDemoProcessDialog.setTitleText(getString(R.string.creating_demo_conversation));
        startDemoProcessDialog.setCancelable(false);

        setSupportActionBar(binding.toolbar);

        processDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        processDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        processDialog.setTitleText(getString(R.string.processing));
        processDialog.setCancelable(true);

        setupFragments();

        // Loads the link-preview cache from disk into the shared service.
        RetrofitServiceFactory.getLinkPreviewCacheService().loadFromDisk(this);

        setSupportActionBar(binding.toolbar);

        // The app-wide query saved by onPause and onSaveInstanceState replaces the bundle value
        // read above. The 80 ms delay gives onCreateOptionsMenu a chance to store the menu first,
        // since setupSearchViewWithQuery needs it.
        searchText = BondleApp.conversationListQuery;
        if ((searchText != null) && (!searchText.isEmpty())) {
            runnable = () -> {
                setupSearchViewWithQuery(searchText);
            };
            handler.postDelayed(runnable, 80);
        } else {
            // Runs only when there is no saved query. The server's answer decides whether demo
            // conversations get created.
            initPopulateConversations();
        }

        // Opens the first-name dialog when the signed-in user has no first name.
        if (shouldRequestForFirstName()) {
            requestUserDetails();
        }

        // Fills BondleApp.briefUserDetailList, which the "@" participant suggestions read.
        getAllParticipants();
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Get deep link from result (may be null if no link is found)
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null) {
                            if (deepLink.getPath() != null) {
                                // For example, the path "/c/abc" splits into "", "c" and "abc", so
                                // "abc" becomes the conversation id.
                                String path = deepLink.getPath();
                                String[] parts = path.split("/");
                                deepLinkConversationId = parts[parts.length - 1];
                                // If the active list isn't loaded yet, the id stays in
                                // deepLinkConversationId and populateConversations, started here,
                                // opens the conversation once the list arrives.
                                if (conversations != null) {
                                    for (UIConversation conversation : conversations) {
                                        if (conversation.getId().equals(deepLinkConversationId)) {
                                            BondleApp.SELECTED_CONVERSATION = conversation;
                                            startActivity(new Intent(this, ConversationDetailActivity.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                            deepLinkConversationId = null;
                                        }
                                    }
                                } else populateConversations();
                            }
                        }                    } else
                        Logger.d("getInvitation: no deep link found.");
                })
                .addOnFailureListener(this, e -> {
                });

        // Registered here. onResume registers again only if the registration is missing, and
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        binding.floatingActionCreate.setOnClickListener(view -> createConversation());
        expandDescription();
        Utils.loadApiKeys(() -> {
        });
        // The update check runs on the UI thread 500 ms after creation.
        new Handler().postDelayed(() -> runOnUiThread(() -> checkUpdate()), 500);

        ((BondleApp) getApplication()).setDataDogUser();
        initSearchByPartcupant();
        setConversationSelectorSpinner();

        binding.appName.setOnClickListener(v -> {
            // Tapping the app name opens the search view with an empty query.
            setupSearchViewWithQuery("");
        });

        binding.userAvtar.setOnClickListener(v -> {
            startActivity(new Intent(ConversationActivity.this, UserProfileActivity.class));
        });

        // Temporary files are deleted off the main thread.
        AsyncTask.execute(() -> {
            Utils.deleteTempFiles(ConversationActivity.this);
        });

        binding.navigationView.setCheckedItem(R.id.my_conversations);
        binding.bottomNavigation.setOnItemSelectedListener(item -> BondleApp.onBottomNavigationItemClickHandler(ConversationActivity.this, item));

        // The intro screen opens on top only when Utils.shouldDisplayIntro allows it for the
        // "ConversationList" key.
        if (Utils.shouldDisplayIntro("ConversationList", this)) {
            Intent intent = new Intent(this, IntroActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    public List<String> participantsFilter = new ArrayList<>();

    /**
     * Two-line suggestion rows bind name to text1 and email to text2. The cursor is null until
     * displayParticipant supplies one.
     */
    void initSearchByPartcupant() {
        // from which columns do we read?
        String[] fromColumns = {"name", "email"};
        // to which ids do we bind the columns?
        int[] toViews = {android.R.id.text1, android.R.id.text2};
        // create adapter from cursor;
        mSearchParticipantAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_2,
                null,
                fromColumns,
                toViews,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // The chip field's own text input is disabled, so chips are added only through
        // onSuggestionClick.
        binding.searchByParticipantsChip.getEditText().setEnabled(false);

        binding.searchByParticipantsChip.addChipsListener(chipsListener);
    }

    /**
     * Prefers the user's avatar image. Otherwise it draws a rounded tile with the uppercased first
     * letter of the display name, coloured from that name. With neither value, the view is left
     * unchanged.
     */
    private void setUserAvatar() {
        if (BondleApp.USER != null) {
            if (BondleApp.USER.getAvatar() != null) {
                AdapterUtils.loadAvatar(this, binding.userAvtar, BondleApp.USER.getAvatar());
            } else if (BondleApp.USER.getDisplayName() != null) {
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .fontSize(40)
                        .bold()
                        .endConfig()
                        .buildRoundRect((BondleApp.USER.getDisplayName().charAt(0)+"").toUpperCase(Locale.ROOT), ColorGenerator.get(this).getColor(BondleApp.USER.getDisplayName()), 50);
                binding.userAvtar.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Spinner positions match pager pages: 0 is active and 1 is closed.
     */
    private void setConversationSelectorSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.conversations, R.layout.simple_spinner_dropdown);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        binding.conversationsSpinner.setAdapter(adapter);
        binding.conversationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                binding.viewpager.setCurrentItem(position);
                ((BondleApp) getApplication()).logEvent(position == 0 ? "Active Conversation Click" : "Closed Conversation Click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Removes every participant chip and hides the chip row. It then refilters the visible page
     * with the current text and no participants.
     */
    private synchronized void clearParticipantsFilter() {
        binding.relativeLayoutMain.setPadding(0, 0, 0, 0);
        // The listener is detached during removal because onChipRemoved calls this method again
        // when the chip count reaches 0. It is reattached below.
        binding.searchByParticipantsChip.removeChipsListener();
        binding.searchByParticipantsChip.setVisibility(View.GONE);
        binding.floatingActionCreate.setVisibility(View.VISIBLE);
        for (int i = 0; i < participantsFilter.size(); i++) {
            binding.searchByParticipantsChip.removeChipByInfo(participantsFilter.get(i));
        }
        binding.searchByParticipantsChip.addChipsListener(chipsListener);
        participantsFilter = new ArrayList<>();
        if (binding.viewpager.getCurrentItem() == 0) {
            activeConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
        } else {
            closedConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
        }
    }

    ChipsInput.ChipsListener chipsListener = new ChipsInput.ChipsListener() {
        @Override
        public void onChipAdded(ChipInterface chip, int newSize) {
            binding.searchByParticipantsChip.setVisibility(View.VISIBLE);
        }

        @Override
        public void onChipRemoved(ChipInterface chip, int newSize) {
            // Removing the last chip resets everything through clearParticipantsFilter.
            if (newSize == 0) {
                participantsFilter = new ArrayList<>();
                clearParticipantsFilter();
            } else {
                // A chip's info is the participant id passed to addChip in onSuggestionClick, so
                // this removes exactly that participant from the filter.
                participantsFilter.remove(chip.getInfo());
                if (binding.viewpager.getCurrentItem() == 0) {
                    activeConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
                } else {

                    closedConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence text) {
        }
    };

    /**
     * Each inner string list from the server becomes one BriefUserDetail.
     */
    private void getAllParticipants() {
        RetrofitServiceFactory.getConversationService().getAllParticipants().enqueue(new Callback<List<List<String>>>() {
            @Override
            public void onResponse(Call<List<List<String>>> call, Response<List<List<String>>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        List<List<String>> rawParticipants = response.body();
                        List<BriefUserDetail> participantList = new ArrayList<>();
                        for (List<String> participant : rawParticipants) {
                            BriefUserDetail userDetail = new BriefUserDetail(participant);
                            participantList.add(userDetail);
                        }
                        // The whole list is replaced. A failed call or an empty body leaves the
                        // previous list in place.
                        BondleApp.briefUserDetailList = participantList;
                    }
                }
            }

            @Override
            public void onFailure(Call<List<List<String>>> call, Throwable t) {
            }
        });
    }

    /**
     * The install listener can fire after the activity has gone away, so views are touched only
     * while it is still alive.
     */
    void showProgressBar() {
        if ((!isDestroyed()) && (!isFinishing())) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void popupSnackBarForCompleteUpdate() {
        if ((!isDestroyed()) && (!isFinishing())) {
            BondleApp.staticLogEvent("app update downloaded");
            binding.progressBar.setVisibility(View.INVISIBLE);
            // An indefinite snackbar stays until the user taps Update, which calls completeUpdate
            // to install the downloaded update.
            Snackbar snackbar = Snackbar.make(binding.drawerLayout, R.string.an_update_has_just_been_downloaded, Snackbar.LENGTH_INDEFINITE);
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
            snackbar.setAction(R.string.update, view -> {
                BondleApp.staticLogEvent("app update installed");
                appUpdateManager.completeUpdate();
            });
            snackbar.setActionTextColor(getColor(R.color.colorAccent));
            snackbar.show();
        }
    }

    void checkUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

// Requests the update info and checks whether an update is available.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE) {
                long last = SharePrefUtil.getEncryptedBondleSharedPreferences(this).getLong("lastUpdatedPopup", 0);
                long duration = System.currentTimeMillis() - last;
                // The popup is throttled: 24 * 60 * 1000 ms is 1,440,000 ms. The stored time
                // defaults to 0, so the very first check always passes.
                if (duration > 24 * 60 * 1000) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, ConversationActivity.this, APP_UPDATE_REQUEST);
                        // The timestamp is recorded only after the update flow started without
                        // throwing.
                        SharePrefUtil.getEncryptedBondleSharedPreferences(this).edit().putLong("lastUpdatedPopup", System.currentTimeMillis()).apply();
                        BondleApp.staticLogEvent("app update available");
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        LoggerHelper.getLogger().e("SendIntentException " + e.getMessage());
                    }
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // An update has already been downloaded, offer to install it.
                popupSnackBarForCompleteUpdate();
            }
        });
        // The listener is registered on every call, and onDestroy removes it.
        appUpdateManager.registerListener(listener);
    }


    /**
     * Asks the server whether demo conversations should be created, and starts them with retry
     * enabled if so.
     */
    private void initPopulateConversations() {
        Callback<Boolean> createDemoConversationCallback = new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    Boolean shouldCreateDemoConversations = response.body();
                    // A null body or false does nothing.
                    if ((shouldCreateDemoConversations != null) && (shouldCreateDemoConversations)) {
                        startDemoConversation(true);
                    }

                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Logger.d("Failed to check if user should create demo conversation");
            }
        };


        RetrofitServiceFactory.getConversationService().shouldCreateDemoConversation().enqueue(createDemoConversationCallback);
    }

    /**
     * Called from onResume and from ProfileNameCallback, so the drawer header shows the latest
     * user details.
     */
    final void setUpDrawer() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
        binding.toolbar.setNavigationOnClickListener(v -> binding.drawerLayout.openDrawer(GravityCompat.START));

        BondleApp.addHeaderToNavigationDrawer(binding.navigationView, this);

        binding.navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // Handle item selection
                    BondleApp.onDrawerItemClickHandler(this, menuItem);
                    binding.drawerLayout.closeDrawer(Gravity.LEFT);
                    return true;
                });
        binding.bottomNavigation.setSelectedItemId(R.id.tab_conversations);
        binding.navigationView.setCheckedItem(R.id.my_conversations);
    }


    public void expandDescription() {
        if (!binding.floatingActionCreate.isExtended()) {
            binding.floatingActionCreate.extend();
        }
    }

    public void hideDescription() {
        if (binding.floatingActionCreate.isExtended()) {
            binding.floatingActionCreate.shrink();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the launcher home screen is started.
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // appUpdateManager is non-null only if checkUpdate has run.
        if(appUpdateManager!=null){
            appUpdateManager.unregisterListener(listener);
        }

        // Drops references to the list and the dialogs once the activity is destroyed.
        conversations = null;
        processDialog = null;
        startDemoProcessDialog = null;
        requestProfileNameDialog = null;
    }

    private void setupFragments() {
        FragmentStateAdapter pagerAdapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int pos) {
                // Always returns the same two field instances instead of building new fragments.
                return pos == 0 ? activeConversationFragment : closedConversationFragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };
        binding.viewpager.setAdapter(pagerAdapter);
        // With two pages and a limit of 1, the off-screen page is kept alive too.
        binding.viewpager.setOffscreenPageLimit(1);
        // Consumes long clicks on the pager.
        binding.viewpager.setOnLongClickListener(v -> true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the query app-wide so a new instance can restore it in onCreate.
        BondleApp.conversationListQuery = searchText;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchText != null) {
            outState.putString("searchText", searchText);
            BondleApp.conversationListQuery = searchText;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A non-empty saved query reopens the search view; a null query becomes "".
        searchText = savedInstanceState.getString("searchText");
        if ((searchText != null) && (!searchText.isEmpty())) {
            setupSearchViewWithQuery(searchText);
        }
        searchText = searchText == null ? "" : searchText;
    }

    /**
     * Expands the search action and sets it up. On collapse, the visible page reloads and the
     * chips are cleared.
     */
    private void setupSearchViewWithQuery(final String search) {
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null) {
                item.expandActionView();
                // This replaces any expand listener set earlier on the same item, for example in
                // onOptionsItemSelected.
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    // Do something when collapsed
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        binding.toolbar.setBackgroundColor(ContextCompat.getColor(ConversationActivity.this, R.color.md_white_1000));
                        if (binding.viewpager.getCurrentItem() == 0) {
                            activeConversationFragment.populateConversations();
                        } else {
                            closedConversationFragment.populateConversations();
                        }
                        clearParticipantsFilter();

                        return true;  // Return true to collapse action view
                    }

                    // Do something when expanded
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });

                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                final SearchView searchView = (SearchView) item.getActionView();
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                setupSearchView(searchView);
                if (search != null) {
                    // Passing true also submits a non-empty query, which runs the debounced filter
                    // in onQueryTextSubmit.
                    searchView.setQuery(search, true);
                }
            }
        }
    }

    /**
     * Wires the search view into participant suggestions and the debounced text filter.
     */
    private void setupSearchView(final SearchView searchView) {

        try {
            // The text view is looked up by name. Any exception is ignored, which leaves the
            // default threshold.
            AutoCompleteTextView searchTextView = searchView.findViewById(getResources().getIdentifier("search_src_text", "id", getPackageName()));
            // Suggestions appear after one typed character.
            searchTextView.setThreshold(1);
        } catch (Exception ignore) {
        }
        searchView.setSuggestionsAdapter(mSearchParticipantAdapter);
        searchView.setQueryHint(getString(R.string.search_participant_or_conversation_name));
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Add the clicked participant as a filter chip
                Cursor cursor = (Cursor) mSearchParticipantAdapter.getItem(position);
                // The _ID column holds the list index that displayParticipant wrote.
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                // Clearing the text fires onQueryTextChange, which posts its own filter.
                // removeCallbacks on the next line cancels that runnable, so only the one posted
                // below runs.
                searchView.setQuery("", false);
                handler.removeCallbacks(runnable);
                participantsFilter.add(BondleApp.briefUserDetailList.get(index).id);
                binding.floatingActionCreate.setVisibility(View.GONE);
                binding.searchByParticipantsChip.setVisibility(View.VISIBLE);
                // The chip shows the email and stores the id as its info, which onChipRemoved
                // reads back.
                binding.searchByParticipantsChip.addChip(BondleApp.briefUserDetailList.get(index).email, BondleApp.briefUserDetailList.get(index).id);
                binding.relativeLayoutMain.requestLayout();
                runnable = () -> {
                    if (binding.viewpager.getCurrentItem() == 0) {
                        activeConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
                    } else {
                        closedConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
                    }
                };
                handler.postDelayed(runnable, 500);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                handler.removeCallbacks(runnable);
                // Submitting an empty query also clears the participant chips.
                if (query.isEmpty()) {
                    clearParticipantsFilter();
                }
                runnable = () -> {
                    if (binding.viewpager.getCurrentItem() == 0) {
                        // This path lowercases the query, unlike checkSearchAndRefresh, which
                        // passes searchText as stored.
                        activeConversationFragment.filter(query.toLowerCase(Locale.getDefault()), participantsFilter.toArray(new String[participantsFilter.size()]));
                    } else {
                        closedConversationFragment.filter(query.toLowerCase(Locale.getDefault()), participantsFilter.toArray(new String[participantsFilter.size()]));
                    }
                };
                handler.postDelayed(runnable, 500);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Text starting with "@" switches to participant suggestions, and searchText is
                // not changed.
                if ((newText != null) && ((newText.startsWith("@")) || (newText.equalsIgnoreCase("@")))) {
                    displayParticipant(newText);
                } else {
                    displayParticipant(null);
                    // Plain text clears the suggestions and becomes searchText. Typing "a" then
                    // "ab" within 500 ms filters only once, with "ab".
                    searchText = newText;
                    searchText = searchText == null ? "" : searchText;
                    handler.removeCallbacks(runnable);
                    runnable = () -> {
                        if (binding.viewpager.getCurrentItem() == 0) {
                            activeConversationFragment.filter(newText.toLowerCase(Locale.getDefault()), participantsFilter.toArray(new String[participantsFilter.size()]));
                        } else {
                            closedConversationFragment.filter(newText.toLowerCase(Locale.getDefault()), participantsFilter.toArray(new String[participantsFilter.size()]));
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
                return false;
            }
        });
        // Closing the search view clears the participant chips.
        searchView.setOnCloseListener(() -> {
            clearParticipantsFilter();
            return false;
        });
        Utils.setSearchViewCursorColor(this, searchView);

    }

    private void displayParticipant(String newText) {
        // A null argument installs an empty cursor with the same columns, which clears the
        // suggestions.
        if (newText == null) {
            // Clear list
            MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "name", "email"});
            mSearchParticipantAdapter.changeCursor(cursor);
            return;
        }
        // Only the first "@" is removed, so "@" alone leaves an empty string that matches every
        // user.
        newText = newText.replaceFirst("@", "");
        final MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "name", "email"});
        // The index advances for every user, matched or not, so _ID equals the position in the
        // list. With users A, B and C, if "@b" matches only B, the single row gets _ID 1.
        int index = 0;
        for (BriefUserDetail user : BondleApp.briefUserDetailList) {

            if ((newText.length() == 0) || user.match(newText)) {
                String userDetail = (user.firstName + " " + user.lastName).trim();
                // Users with no first or last name show "-".
                if (userDetail.isEmpty()) {
                    userDetail = "-";
                }
                cursor.addRow(new Object[]{index, userDetail,user.email});
                index += 1;
            } else {
                index += 1;
            }
        }
        mSearchParticipantAdapter.changeCursor(cursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (Utils.isOnline(this)) {
            // The offline banner is re-evaluated every time the activity resumes.
            binding.noInternetTv.setVisibility(View.GONE);
        } else {
            binding.noInternetTv.setVisibility(View.VISIBLE);
        }

        // The avatar and drawer are rebuilt each time to pick up any profile changes.
        setUserAvatar();
        setUpDrawer();

        // Refreshing both pages covers the single-page case, so both flags are cleared and the
        // next branch is skipped.
        if (loadBothFragments) {
            populateConversations();
            activeConversationFragment.refresh();
            closedConversationFragment.refresh();
            loadBothFragments = false;
            loadDataOnResume = false;
        }
        if (loadDataOnResume) {
            loadDataOnResume = false;
            populateConversations();
            checkSearchAndRefresh();
        }
    }

    /**
     * Builds the non-cancelable first-name dialog once and shows it if it is not already visible.
     */
    private void requestUserDetails() {
        if (requestProfileNameDialog == null) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.user_details_input_dialog, null);
        builder.setTitle(R.string.request_user_details_title);
        builder.setView(dialogView);

        final EditText firstNameInput = dialogView.findViewById(R.id.firstNameInput);
        firstNameInput.setHint(R.string.request_user_details_first_name_hint);
        firstNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        firstNameInput.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));
        final EditText lastNameInput = dialogView.findViewById(R.id.lastNameInput);
        lastNameInput.setHint(R.string.request_user_details_last_name_hint);
        lastNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameInput.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));


        builder.setPositiveButton(R.string.save, (dialogInterface, i) -> {
            String newFirstName = firstNameInput.getText().toString();
            if (!TextUtils.isEmpty(newFirstName)) {
                String newLastName = lastNameInput.getText().toString();
                if (TextUtils.isEmpty(newLastName)) {
                    // A blank last name falls back to the last name already stored for the user.
                    newLastName = BondleApp.USER.getLastName();
                }
                final UpdateProfileNameRequest request = new UpdateProfileNameRequest(newFirstName, newLastName);
                binding.progressBar.setVisibility(View.VISIBLE);
                Callback<Void> callback = new ProfileNameCallback(this, newFirstName, newLastName);
                // The dialog is dismissed and dropped before the request, and ProfileNameCallback
                // then updates the user and drawer.
                requestProfileNameDialog.dismiss();
                requestProfileNameDialog = null;
                RetrofitServiceFactory.getUserService().updateProfileName(request).enqueue(callback);

            } else {
                firstNameInput.setError(getString(R.string.first_name_must_not_be_empty));
            }
        });

        requestProfileNameDialog = builder.create();
        requestProfileNameDialog.setCancelable(false);
        requestProfileNameDialog.setCanceledOnTouchOutside(false);
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Save button stays enabled only while the first name is not empty.
                if (firstNameInput.getText().toString().length() > 0) {
                    firstNameInput.setError(null);
                    // adding the validation to the button
                    requestProfileNameDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(true);
                } else {
                    // checking condition if length 
                    // validation is not satisfied 
                    // then set error to edittext 
                    firstNameInput.setError(getString(R.string.first_name_must_not_be_empty));
                    requestProfileNameDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(false);
                }

            }
        });
        // Calling create() makes the buttons exist, so Save can start out disabled.
        requestProfileNameDialog.create();
        if (requestProfileNameDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            requestProfileNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        }
        if ((requestProfileNameDialog != null) && (!requestProfileNameDialog.isShowing())) {
            requestProfileNameDialog.show();
        }
    }

    /**
     * Returns true only when a user is loaded and that user's first name is null or empty.
     */
    private boolean shouldRequestForFirstName() {
        if (BondleApp.USER != null) {
            String firstName = BondleApp.USER.getFirstName();
            if (firstName == null) {
                return true;
            }
            return firstName.isEmpty();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu conversationMenu) {
        // Saves the menu for setupSearchViewWithQuery.
        this.menu = conversationMenu;
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.conversations_menu, conversationMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the search action sets up the search view. Its selection is also logged as an
        // event.
        if (id == R.id.action_search) {
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) item.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            ((BondleApp) getApplication()).logEvent("Search icon click");
            setupSearchView(searchView);
        }
        // This listener is attached to whichever item was selected. On collapse it clears the
        // chips without reloading, unlike the one in setupSearchViewWithQuery.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            // Do something when collapsed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                binding.toolbar.setBackgroundColor(ContextCompat.getColor(ConversationActivity.this, R.color.md_white_1000));
                clearParticipantsFilter();
                return true;  // Return true to collapse action view
            }

            // Do something when expanded
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }
        });
        return super.onOptionsItemSelected(item);
    }

    private void createConversation() {
        ((BondleApp) getApplication()).logEvent("New Conversation Click");
        // onActivityResult refreshes the lists for request code 40000, whatever the result code.
        startActivityForResult(new Intent(getApplicationContext(), CreateConversationActivity.class), 40000);
    }

    /**
     * Offers to open this app's settings page so the user can grant contact access.
     */
    private void showAllowContactsAccessPermissionDialog() {
        if (!allowAccessPermissionDialogOpened) {
            allowAccessPermissionDialogOpened = true;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.no_contact_access_permission)
                    .setMessage(getString(R.string.contact_permission_description))
                    .setPositiveButton(getString(R.string.open_settings), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        allowAccessPermissionDialogOpened = false;

                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(settingsIntent);
                    })
                    .setNegativeButton(getString(R.string.back), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        allowAccessPermissionDialogOpened = false;
                    })
                    .setOnDismissListener(dialogInterface -> allowAccessPermissionDialogOpened = false)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }

    }


    /**
     * Asks the server to create the system conversations and refreshes the lists on success. With
     * retry true, a failure asks the server again through initPopulateConversations, and this
     * repeats for as long as the server keeps answering true.
     */
    private void startDemoConversation(final boolean retry) {
        if (!processing) {
            processing = true;
            startDemoProcessDialog.show();
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // processing is cleared before anything else, so the retry path can enter this
                    // method again.
                    processing = false;
                    if (response.isSuccessful()) {
                        checkSearchAndRefresh();
                        startDemoProcessDialog.dismiss();
                        populateConversations();
                    } else {
                        if (retry) {
                            startDemoProcessDialog.dismiss();
                            initPopulateConversations();
                        } else {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_create_a_demo_conversation));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    processing = false;
                    if (retry) {
                        startDemoProcessDialog.dismiss();
                        initPopulateConversations();
                    } else {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_create_a_demo_conversation));
                    }
                }
            };

            RetrofitServiceFactory.getConversationService().createSystemConversations().enqueue(callback);
        }
    }


    @Override
    public void onListFragmentInteraction(CardView cardView, TextView messageView, UIConversation item) {
        // Only accepted conversations open. The selection reaches the detail screen through the
        // static BondleApp.SELECTED_CONVERSATION.
        if (item.getAccepted()) {
            ((BondleApp) getApplication()).logEvent("Conversation Open");
            BondleApp.SELECTED_CONVERSATION = item;
            startActivity(new Intent(this, ConversationDetailActivity.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    @Override
    public void onProcessingStarted() {
        if ((!isDestroyed()) && (!isFinishing()) && (binding != null)) {
            // The base class may call this from a background thread, so the view update is posted
            // to the UI thread.
            runOnUiThread(() -> binding.progressBar.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void onProcessingStopped() {
        if (!isDestroyed() && !isFinishing()) {
            runOnUiThread(() -> binding.progressBar.setVisibility(View.INVISIBLE));
        }
    }

    @Override
    public void onAPIError(String errorMessage) {
        Utils.handleError(this, errorMessage);
    }

    public interface RetryCallback {
        void onRetryClick();
    }

    @Override
    public void displayErrorInSnackbar(String message, final RetryCallback retryCallback) {
        synchronized (this) {
            Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.intercom_reload), view -> {

                        searchText = searchText == null ? "" : searchText;
                        // Reload refreshes both pages when there is no search. Otherwise it
                        // filters the visible page and refreshes the other one.
                        if (searchText.isEmpty() && participantsFilter.isEmpty()) {
                            activeConversationFragment.refresh();
                            closedConversationFragment.refresh();
                        } else if (binding.viewpager.getCurrentItem() == 0) {
                            activeConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
                            closedConversationFragment.refresh();
                        } else {
                            closedConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
                            activeConversationFragment.refresh();
                        }
                    })
                    .setActionTextColor(getColor(R.color.bpWhite))
                    .setBackgroundTint(getColor(R.color.alert_default_error_background))
                    .setTextColor(getColor(R.color.md_white_1000))
                    .show();
        }
    }

    @Override
    public void onError(String message) {
        Utils.showLongErrorMessage(binding.coordinatorLayout, message);
    }

    @Override
    public void onRejected() {
        refreshOnFragments();

    }

    /**
     * Refreshes or filters only the visible page.
     */
    private void refreshOnFragments() {
        checkSearchAndRefresh();
    }

    @Override
    public void onAccepted() {
        // Opens whatever BondleApp.SELECTED_CONVERSATION currently holds.
        startActivity(new Intent(this, ConversationDetailActivity.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        deepLinkConversationId = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataOnResume(final WebSocketEvent event) {

        if (isStopped) {
            loadDataOnResume = true;
            if (event != null && event.getEvents().size() > 0) {
                // Only the first queued event is examined, and it is removed from the event's own
                // list.
                Event removedEvent = event.getEvents().remove(0);
                String subType = removedEvent.getSubtype();
                // Closing or reopening a conversation moves it between the two lists, so both
                // pages are refreshed, or both are marked for onResume.
                if (subType != null && (subType.contentEquals("close") || subType.contentEquals("reopen"))) {
                    loadBothFragments = true;
                    loadDataOnResume = true;
                }
            }

        } else {
            if (event != null && event.getEvents().size() > 0) {
                Event removedEvent = event.getEvents().remove(0);
                String subType = removedEvent.getSubtype();
                if (subType != null && (subType.contentEquals("close") || subType.contentEquals("reopen"))) {
                    activeConversationFragment.refresh();
                    closedConversationFragment.refresh();
                } else {
                    checkSearchAndRefresh();
                }
            } else {
                checkSearchAndRefresh();
            }
        }
    }

    /**
     * With no text and no chips, the visible page is simply refreshed. Otherwise it is filtered
     * with both. Only page 0 or page 1, whichever is showing, is touched.
     */
    void checkSearchAndRefresh() {
        searchText = searchText == null ? "" : searchText;
        if (searchText.isEmpty() && participantsFilter.isEmpty()) {
            if (binding.viewpager.getCurrentItem() == 0) {
                activeConversationFragment.refresh();
            } else {
                closedConversationFragment.refresh();
            }
        } else {
            if (binding.viewpager.getCurrentItem() == 0) {
                activeConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
            } else {
                closedConversationFragment.filter(searchText, participantsFilter.toArray(new String[participantsFilter.size()]));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadMoreConversationEvent event) {
        // Paging requests go to the visible fragment.
        if (binding.viewpager.getCurrentItem() == 0) {
            activeConversationFragment.loadMoreConversations();
        } else {
            closedConversationFragment.loadMoreConversations();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConversationsEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatMessageEvent event) {

        // While stopped, the refresh is deferred to onResume.
        if (isStopped) {
            loadDataOnResume = true;
        } else {
            checkSearchAndRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
        if (isStopped) {
            loadDataOnResume = true;
        } else {
            checkSearchAndRefresh();
        }
    }

    /**
     * Fetches the active list and, only after that succeeds, the closed list. The true call's
     * result becomes the active list and the false call's result the closed list, both with the
     * same 0 and 20 arguments.
     */
    private void populateConversations() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final ConversationService service = RetrofitServiceFactory.getConversationService();

        binding.progressBar.setVisibility(View.VISIBLE);
        Callback<ListUIConversationsResponse> callback = new Callback<ListUIConversationsResponse>() {
            @Override
            public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                if (response.isSuccessful()) {
                    runOnUiThread(() -> {
                        if (response.body() != null) {
                            // Sorted and published to BondleApp.activeConversations for other
                            // screens.
                            conversations = response.body().getContent();

                            // Uses UIConversation's natural ordering. Sorting runs on the
                            // main thread, where the list is also read.
                            Collections.sort(conversations);

                            BondleApp.activeConversations = conversations;
                        }
                        // Resolves a deep link that arrived before the list was loaded.
                        if (!TextUtils.isEmpty(deepLinkConversationId) && conversations != null) {
                            for (UIConversation conversation : conversations) {
                                if (conversation.getId().equals(deepLinkConversationId)) {
                                    BondleApp.SELECTED_CONVERSATION = conversation;
                                    startActivity(new Intent(ConversationActivity.this, ConversationDetailActivity.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    deepLinkConversationId = null;
                                }
                            }
                        }
                    });

                    Callback<ListUIConversationsResponse> closedCallback = new Callback<ListUIConversationsResponse>() {
                        @Override
                        public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                // The closed list is sorted off the main thread and published, and
                                // then the visible page is refreshed.
                                AsyncTask.execute(() -> {
                                    closedConversations = response.body().getContent();
                                    Collections.sort(closedConversations);
                                    BondleApp.closedConversation = closedConversations;
                                    refreshOnFragments();
                                });
                            } else {
                                try {
                                    if (response.errorBody() != null) {
                                        // Error bodies go to Utils.handleError, a missing body
                                        // shows a generic message, and a read failure appends the
                                        // exception message.
                                        Utils.handleError(ConversationActivity.this, response.errorBody().string());
                                    } else {
                                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_fetching_all_conversations));
                                    }
                                } catch (IOException exception) {
                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_fetching_all_conversations) + exception.getMessage());
                                }
                            }
                            binding.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                            binding.progressBar.setVisibility(View.INVISIBLE);
                        }
                    };

                    service.findUIConversations(false, 0, 20).enqueue(closedCallback);


                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utils.handleError(ConversationActivity.this, response.errorBody().string());
                        } else {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_fetching_all_conversations));
                        }
                    } catch (IOException exception) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_fetching_all_conversations) + exception.getMessage());
                    }
                }
                // This runs right after the closed request is enqueued, and that request's
                // callback hides the bar again.
                binding.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                binding.progressBar.setVisibility(View.INVISIBLE);
            }
        };

        service.findUIConversations(true, 0, 20).enqueue(callback);

    }

    @Override
    public void onShowPermissionRationale(final List<String> permissions, final RuntimePermissionRequest request) {
        // The request is retried at once, without showing a rationale.
        request.retry();
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissions) {
        StringBuilder builder = new StringBuilder();
        boolean foreverChecked = false;
        // Lists each denied permission on its own line. If any had never-ask-again checked, the
        // message points to the settings.
        for (DeniedPermission deniedPermission : deniedPermissions) {
            builder.append(deniedPermission.getPermission());
            builder.append("\n");
            if (deniedPermission.isNeverAskAgainChecked()) {
                foreverChecked = true;
            }
        }
        builder.append("\n");
        builder.append(foreverChecked ? getString(R.string.request_all_needed_permissions_in_settings) : getString(R.string.request_all_needed_permissions));

        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.permission_denied) + ":\n" + builder.toString());
    }

    /**
     * Same as createConversation but without the analytics event; the View parameter suits a
     * layout onClick.
     */
    public void startConversationPressed(View view) {
        startActivityForResult(new Intent(getApplicationContext(), CreateConversationActivity.class), 40000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40000) {
            checkSearchAndRefresh();
        }
    }
}
