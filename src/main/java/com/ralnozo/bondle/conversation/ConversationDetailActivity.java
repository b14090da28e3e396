/*
 * Shows one conversation in four pager tabs (activities, messages, tasks, documents) and keeps the
 * toolbar menu in line with the selected tab, whether the conversation is open and whether the
 * current user owns it. The conversation comes either from BondleApp.SELECTED_CONVERSATION or,
 * when the launching intent has an action, from a fetch by its "conversation_id" extra. Retrofit
 * callbacks store the result in the conversation field and in the shared static, then call
 * invalidateOptionsMenu so onCreateOptionsMenu recomputes visibility. Each menu action issues one
 * service call and changes local state only after the server accepts it. The four fragments are
 * created once as fields and returned by the pager adapter, so the activity calls into them
 * directly; setupFragments must run once a conversation is known.
 */
package com.ralnozo.bondle.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.canelmas.let.DeniedPermission;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.ManageSubscriptionActivity;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.NetworkCallbackBaseAppCompatActivity;
import com.ralnozo.bondle.common.events.BackEvent;
import com.ralnozo.bondle.common.events.ConversationSubscriptionEvent;
import com.ralnozo.bondle.common.events.EditDocumentEvent;
import com.ralnozo.bondle.common.events.FavouriteEvent;
import com.ralnozo.bondle.databinding.ActivityConversationDetailBinding;
import com.ralnozo.bondle.document.DocumentNoteActivity;
import com.ralnozo.bondle.model.ApplyExistingConversationTemplateRequest;
import com.ralnozo.bondle.model.BasicRequest;
import com.ralnozo.bondle.model.ConversationDetails;
import com.ralnozo.bondle.model.ConversationTemplate;
import com.ralnozo.bondle.model.FavouriteRequest;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UpdateNameAndPurposeRequest;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.ConversationTemplatesService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationDetailActivity extends NetworkCallbackBaseAppCompatActivity implements RuntimePermissionListener {

    /**
     * View binding for the activity layout; its coordinatorLayout anchors the error messages and
     * progressBar is the busy indicator shared by the network calls.
     */
    ActivityConversationDetailBinding binding;

    ConversationDetails conversationDetails;
    /**
     * Filled by populateTopics and sorted by sequence in updateTopicsOnUI; it stays null until
     * that call succeeds, which showTopics treats as a reason to fetch again.
     */
    public List<Topic> topics;
    /**
     * Filled by loadParticipants; setActionBarTitle counts the entries whose isLeft() is false to
     * build the subtitle.
     */
    public List<Participant> participants;
    /**
     * Null until taken from BondleApp.SELECTED_CONVERSATION or fetched; onCreateOptionsMenu and
     * setUpMenuAccordingToTab test it for null to decide whether to configure anything.
     */
    UIConversation conversation;
    /**
     * Id passed to the service calls; set from the intent extra or from the loaded conversation.
     * getConversationDetail finishes the activity when it is null.
     */
    String conversationId;
    /**
     * Intent action: null for a plain open, otherwise one of the strings matched in handleAction,
     * onCreateOptionsMenu and setupFragments, such as "ConversationDetailDocuments", or
     * Intent.ACTION_SEARCH.
     */
    String action;
    /**
     * Dialogs built on first use and shown only when not already showing, so repeated taps do not
     * stack copies; onDestroy drops four of these references.
     */
    private AlertDialog noTemplateDialog, publishTemplateDialog, applyTemplateDialog, reopenDialog, closeConversationDialog;
    private ConversationService conversationService;
    private ConversationTemplatesService conversationTemplatesService;
    /**
     * Last list returned by findAllTemplates; the apply button looks up the chosen spinner name in
     * it.
     */
    private List<ConversationTemplate> templates;
    /**
     * Text last typed into the search view; clearSearch resets it to null.
     */
    public String searchQuery;
    /**
     * Captured in onCreateOptionsMenu and null until the menu is first built, which is why the
     * tab-switch code tests several of them for null before changing visibility.
     */
    private MenuItem searchItem, filterItem, editDocumentsItem, leaveItem, closeItem,
            reopenItem, sortDocumentsItem, createTaskItem, addDocumentItem, actionFavouriteConversation, manageTopicsItem;
    /**
     * One instance per tab for the life of the activity; getInstance(true) is the messages page
     * (position 1) and getInstance(false) the activities page (position 0), and the adapter
     * returns these same objects.
     */
    final ConversationDetailActivitiesFragment messagingFragment = ConversationDetailActivitiesFragment.getInstance(true);
    final ConversationDetailActivitiesFragment activitiesFragment = ConversationDetailActivitiesFragment.getInstance(false);
    final ConversationDetailDocumentFragment conversationDetailDocumentFragment = new ConversationDetailDocumentFragment();
    final ConversationDetailTaskFragment conversationDetailTaskFragment = new ConversationDetailTaskFragment();
    /**
     * Conversation e-mail addresses set by setEmails; when customB2eEmail is non-null it is the
     * one shown and copied.
     */
    private String b2eEmail, customB2eEmail;
    /**
     * Menu from the last onCreateOptionsMenu call, used by setUpMenuAccordingToTab and
     * setupFragments to look up the rename item.
     */
    private Menu menu;
    /**
     * Topic filter popup, kept as a field so the adapter's row click listener can dismiss it.
     */
    private ListPopupWindow popupWindow;
    private boolean allowAccessPermissionDialogOpened;
    /**
     * Set from outside this class: insideFolder makes Back post a BackEvent on tab 3, and
     * insideArchive hides the add and edit document items and makes tab 3 show archived files.
     */
    public boolean insideFolder = false, insideArchive = false;
    /**
     * Sequence of the topic chosen in the filter popup; 0 stands for the "All" entry, and
     * TopicAdapter then colours every row.
     */
    private int currentActiveSequence = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated and set before anything touches binding, including the
        // toolbar that becomes the support action bar below.
        binding = ActivityConversationDetailBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Services obtained once and reused by most calls in this activity.
        conversationService = RetrofitServiceFactory.getConversationService();
        conversationTemplatesService = RetrofitServiceFactory.getConversationTemplateService();
        Intent intent = getIntent();
        action = intent.getAction();
        binding.toolbar.setSubtitleTextColor(getColor(R.color.text_color));
        setSupportActionBar(binding.toolbar);
        // An action means the intent carries the id in "conversation_id": the conversation is
        // fetched and any follow-up screen for the action is opened on top. Without an action the
        // conversation selected elsewhere in the app is reused.
        if (action != null) {
            conversationId = intent.getStringExtra("conversation_id");
            // getConversationDetail only sets the title and menu; the pager is built by the fetch
            // in onResume through updateConversationDetailOnUI, which runs because action is
            // non-null.
            getConversationDetail();
            handleAction(intent);
        } else {
            conversation = BondleApp.SELECTED_CONVERSATION;
            if (conversation != null) {
                conversationId = conversation.getId();
                setupFragments();
                setActionBarTitle();
                // Finds the first TextView child of the toolbar and, if it shows the conversation
                // topic, gives the toolbar the shared-element transition name so the incoming
                // transition lands on it. The loop stops at the first TextView whether it matches
                // or not.
                for (int i = 0; i < binding.toolbar.getChildCount(); i++) {
                    View childView = binding.toolbar.getChildAt(i);
                    if (childView instanceof TextView) {
                        TextView tv = (TextView) childView;
                        if (tv.getText().toString().equals(conversation.getTopic())) {
                            binding.toolbar.setTransitionName(getString(R.string.transition_conversation_name));
                        }
                        break;
                    }
                }

                enableHomeAsUp();
            } else {
                // No selected conversation and no action: conversationId is still null at this
                // point, so getConversationDetail finishes the activity.
                getConversationDetail();
            }
        }
        // A tap anywhere on the toolbar opens the participant list for conversationId as it is at
        // click time.
        binding.toolbar.setOnClickListener(v -> {
            Intent participantsIntent = new Intent(ConversationDetailActivity.this, ParticipantActivity.class);
            participantsIntent.putExtra("conversation_id", conversationId);
            startActivity(participantsIntent);
        });

    }

    /**
     * Only "ConversationDetailParticipants" and "ConversationDetailDocumentNote" open another
     * screen here; the other action strings only choose the starting tab in setupFragments. action
     * must be non-null when this is called.
     */
    private void handleAction(Intent startActionIntent) {
        if (action.equalsIgnoreCase("ConversationDetailParticipants")) {
            Intent intent = new Intent(ConversationDetailActivity.this, ParticipantActivity.class);
            intent.putExtra("conversation_id", conversationId);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("ConversationDetailDocumentNote")) {
            // The document id is passed on unchanged; a missing extra gives null.
            String documentId = startActionIntent.getStringExtra("document_id");
            Intent documentNoteIntent = new Intent(ConversationDetailActivity.this, DocumentNoteActivity.class);
            documentNoteIntent.putExtra("document_id", documentId);
            startActivity(documentNoteIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Persists the link preview cache and clears the shared participants static, so the next
        // conversation screen fetches owners again in onCreateOptionsMenu instead of reusing this
        // one's state.
        RetrofitServiceFactory.getLinkPreviewCacheService().saveToDisk(getApplicationContext());
        BondleApp.SELECTED_PARTICIPANTS = null;
        // Dropping the cached dialogs releases their reference to this activity.
        reopenDialog = null;
        applyTemplateDialog = null;
        noTemplateDialog = null;
        publishTemplateDialog = null;
    }

    /**
     * Fetches the conversation by conversationId and, on success, stores it, rebuilds the menu and
     * updates the title; it does not set up the pager. With a null id the activity finishes
     * instead of waiting.
     */
    public void getConversationDetail() {
        if (conversationId != null) {
            conversationService.findConversationById(conversationId).enqueue(new Callback<UIConversation>() {
                @Override
                public void onResponse(Call<UIConversation> call, Response<UIConversation> response) {
                    if (response.isSuccessful()) {
                        conversation = response.body();

                        // The menu is rebuilt before the liveness check, so it happens even when
                        // the title update below is skipped.
                        invalidateOptionsMenu();

                        // Callbacks can arrive after the user has left; the shared static and the
                        // title are only touched while the activity is alive.
                        if (!ConversationDetailActivity.this.isFinishing() && !ConversationDetailActivity.this.isDestroyed()) {
                            BondleApp.SELECTED_CONVERSATION = conversation;
                            if (conversation != null) {
                                setActionBarTitle();
                            }
                        }
                    } else {
                        // Utils.handleError reports the error response in the coordinator layout;
                        // it can throw IOException, which is caught and shown as a fetch error
                        // with the exception text appended.
                        try {
                            Utils.handleError(binding.coordinatorLayout, response);
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_fetching_all_conversations) + e.getMessage());

                        }
                    }
                }


                @Override
                public void onFailure(Call<UIConversation> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);

                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        action = intent.getAction();
        if (action != null) {
            // Search intents carry a query rather than a conversation id, so the current id is
            // kept.
            if (!(action.equals(Intent.ACTION_SEARCH))) {
                conversationId = intent.getStringExtra("conversation_id");
            }
            handleAction(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the offline banner when Utils.isOnline reports no connection; reloadData repeats
        // this check.
        if (Utils.isOnline(this)) {
            binding.noInternetTv.setVisibility(View.INVISIBLE);
        } else {
            binding.noInternetTv.setVisibility(View.VISIBLE);

        }
        // loadApiKeys gets an empty callback, so nothing here waits for it.
        Utils.loadApiKeys(() -> {});
        // When the screen was opened with an action other than search, the conversation is fetched
        // on every resume and updateConversationDetailOnUI builds the pager if it is not built
        // yet.
        if (action != null && !action.equals(Intent.ACTION_SEARCH)) {
            binding.progressBar.setVisibility(View.VISIBLE);
            conversationService.findConversationById(conversationId).enqueue(new Callback<UIConversation>() {
                @Override
                public void onResponse(Call<UIConversation> call, Response<UIConversation> response) {
                    if (response.isSuccessful()) {
                        conversation = response.body();
                        updateConversationDetailOnUI();
                    } else {
                        try {
                            Utils.handleError(binding.coordinatorLayout, response);
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_fetching_all_conversations) + e.getMessage());

                        }

                    }
                    binding.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<UIConversation> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        }

        // This runs before the fetch above returns, so it uses the conversation held before this
        // resume. A loaded conversation becomes the shared selection again; otherwise a fetch
        // starts only when the shared selection belongs to a different id.
        if (conversation != null) {
            BondleApp.SELECTED_CONVERSATION = conversation;
        } else if (conversationId != null && BondleApp.SELECTED_CONVERSATION != null && !BondleApp.SELECTED_CONVERSATION.getId().equalsIgnoreCase(conversationId)) {
            getConversationDetail();
        }
    }

    @Override
    public void reloadData() {
        if (Utils.isOnline(this)) {
            binding.noInternetTv.setVisibility(View.INVISIBLE);
        } else {
            binding.noInternetTv.setVisibility(View.VISIBLE);
        }
        messagingFragment.refreshMessages();

    }

    /**
     * Called by loadParticipants to reload the messages tab after participants arrive.
     */
    public void refreshMessages() {
        messagingFragment.refreshMessages();
    }

    /**
     * Applies a freshly fetched conversation on the UI thread: updates the shared static and the
     * id, builds the pager only the first time, then rebuilds menu and title.
     */
    private void updateConversationDetailOnUI() {
        runOnUiThread(() -> {
            BondleApp.SELECTED_CONVERSATION = conversation;
            // The caller must have set conversation to a non-null value; getId is read without a
            // check.
            conversationId = conversation.getId();
            // The adapter is null until setupFragments has run; testing it keeps repeated resumes
            // from replacing the pager and adding its page listeners again.
            if (binding.viewpager.getAdapter() == null) {
                setupFragments();
            }

            invalidateOptionsMenu();
            setActionBarTitle();
            enableHomeAsUp();
        });

    }

    /**
     * Stores the addresses and rebuilds the menu, so the e-mail item appears once either address
     * is non-null.
     */
    public void setEmails(String b2eEmail, String customB2eEmail) {
        this.b2eEmail = b2eEmail;
        this.customB2eEmail = customB2eEmail;
        invalidateOptionsMenu();
    }

    /**
     * Builds a menu title with an icon in front: the title is prefixed with four spaces and the
     * first one is drawn as an ImageSpan of the icon sized to its intrinsic bounds, leaving three
     * spaces between icon and text. The drawable's bounds are changed in place.
     */
    private CharSequence menuIconWithText(Drawable icon, String title) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString text = new SpannableString("    " + title);
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        text.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.conversation_detail_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        actionFavouriteConversation = menu.findItem(R.id.action_favourite_conversation);
        // The pin icon follows isFavorite; without a loaded conversation the item is hidden, since
        // markFavourite needs a conversation to flip.
        if (conversation != null) {
            if (conversation.isFavorite()) {
                actionFavouriteConversation.setIcon(R.drawable.pin_filled);
            } else {
                actionFavouriteConversation.setIcon(R.drawable.pin_border);
            }
            actionFavouriteConversation.setVisible(true);//conversation loaded
        } else {
            actionFavouriteConversation.setVisible(false);//no conversation loaded
        }

        searchItem = menu.findItem(R.id.action_search);
        // The search listener is attached on each build because each inflation gives the item a
        // new SearchView.
        addSearchListener(searchItem);

        leaveItem = menu.findItem(R.id.action_leave_conversation);
        closeItem = menu.findItem(R.id.action_close_conversation);
        reopenItem = menu.findItem(R.id.action_reopen_conversation);
        manageTopicsItem = menu.findItem(R.id.action_manage_topics);
        MenuItem applyTemplatesItem = menu.findItem(R.id.action_apply_template);
        filterItem = menu.findItem(R.id.action_filter_message);
        MenuItem editTopicItem = menu.findItem(R.id.action_edit_topic_name);
        MenuItem enableNotificationsItem = menu.findItem(R.id.action_enable_notifications);
        MenuItem disableNotificationsItem = menu.findItem(R.id.action_disable_notifications);
        MenuItem moreEnableNotificationsItem = menu.findItem(R.id.action_more_enable_notifications);
        MenuItem moreDisableItem = menu.findItem(R.id.action_more_disable_notifications);
        MenuItem getConversationEmail = menu.findItem(R.id.action_conversation_email);
        MenuItem purpose = menu.findItem(R.id.action_purpose);
        MenuItem editPurpose = menu.findItem(R.id.action_edit_purpose);
        MenuItem more = menu.findItem(R.id.more);
        // Purpose, edit purpose and rename start hidden and are turned back on only by the
        // branches below.
        purpose.setVisible(false);
        editPurpose.setVisible(false);
        editTopicItem.setVisible(false);
        // The e-mail item needs at least one address from setEmails.
        getConversationEmail.setVisible(b2eEmail != null || customB2eEmail != null);
        if (conversation != null) {
            String purposeString = conversation.getPurpose();
            // The purpose item appears only for a non-empty purpose; editing it also needs the
            // shared conversation to be open, and the owner branches below can change that again.
            if (purposeString != null && !purposeString.isEmpty()) {
                purpose.setVisible(true);
                editPurpose.setVisible(BondleApp.SELECTED_CONVERSATION.getOpen());
            }
        }
        // While the conversation is not loaded, owner-dependent items keep their inflated
        // visibility.
        if (leaveItem == null || closeItem == null || conversation == null) { //nothing to set up while the conversation is not loaded
        } else {
            // Loads the user from stored credentials when the static is empty; if it is still
            // null, owner items are not configured.
            if (BondleApp.USER == null) {
                BondleApp.USER = BondleCredentialsManager.getUserDetails(this);
            }

            if (BondleApp.USER != null) {
                // With no shared participants the owners are fetched and the items are set in the
                // callback, after this method has returned; otherwise Utils.isOwner decides at
                // once from the stored user.
                if (BondleApp.SELECTED_PARTICIPANTS == null) {
                    conversationService.getOwners(conversationId).enqueue(new Callback<List<Participant>>() {
                        @Override
                        public void onResponse(Call<List<Participant>> call, Response<List<Participant>> response) {
                            if (response.isSuccessful()) {
                                List<Participant> res = response.body();
                                // A missing or empty owner list leaves the items as inflated.
                                if (res == null || res.isEmpty()) {
                                } else {
                                    boolean isOwner = false;
                                    for (Participant participant : res) {
                                        // Compares each owner's user id with the current user's id
                                        // as a string, so user id 42 matches an owner whose
                                        // getUserId() is "42". A match also sets
                                        // BondleApp.SELECTED_IS_OWNER, which this code only ever
                                        // sets to true.
                                        if (participant.getUserId().equals(BondleApp.USER.getId().toString())) {
                                            BondleApp.SELECTED_IS_OWNER = true;
                                            isOwner = true;
                                        }
                                    }
                                    // Owners get the notification toggles in the overflow group,
                                    // other users the top-level pair.
                                    enableDisableNotificationIcon(menu, isOwner);

                                    // Owners can rename, apply a template, close or reopen, but
                                    // not leave; other users can leave but not rename, apply or
                                    // close.
                                    if (isOwner) {
                                        more.setVisible(true);
                                        editTopicItem.setVisible(true);
                                        menu.findItem(R.id.action_leave_conversation).setVisible(false);
                                        // The apply-template item is turned on only when no
                                        // template has been applied and the user is on the pro
                                        // plan; with a template applied it is hidden.
                                        if (conversation.getAppliedTemplateId() == null) {
                                            if (Utils.isProUser()) {
                                                menu.findItem(R.id.action_apply_template).setVisible(true);
                                            }
                                        } else {
                                            menu.findItem(R.id.action_apply_template).setVisible(false);
                                        }

                                        if (conversation.getOpen()) {
                                            menu.findItem(R.id.action_close_conversation).setVisible(true);
                                            menu.findItem(R.id.action_reopen_conversation).setVisible(false);
                                        } else {
                                            menu.findItem(R.id.action_close_conversation).setVisible(false);
                                            menu.findItem(R.id.action_reopen_conversation).setVisible(true);
                                        }
                                        if (BondleApp.SELECTED_CONVERSATION != null)
                                            editPurpose.setVisible(BondleApp.SELECTED_CONVERSATION.getOpen());
                                    } else {
                                        more.setVisible(false);
                                        editTopicItem.setVisible(false);
                                        editPurpose.setVisible(false);
                                        // removeItem deletes the rename item from this menu
                                        // instance, so later lookups of
                                        // R.id.action_edit_topic_name return null; setupFragments
                                        // and setUpMenuAccordingToTab test for that.
                                        menu.removeItem(R.id.action_edit_topic_name);
                                        menu.findItem(R.id.action_apply_template).setVisible(false);
                                        menu.findItem(R.id.action_leave_conversation).setVisible(true);
                                        menu.findItem(R.id.action_close_conversation).setVisible(false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Participant>> call, Throwable t) {

                        }
                    });
                } else {
                    // Same rules as the owner callback above, decided synchronously from the
                    // stored user.
                    if (Utils.isOwner(BondleApp.USER)) {
                        enableDisableNotificationIcon(menu, true);
                        more.setVisible(true);
                        editTopicItem.setVisible(true);
                        menu.findItem(R.id.action_leave_conversation).setVisible(false);
                        if (conversation.getAppliedTemplateId() == null) {
                            if (Utils.isProUser()) {
                                menu.findItem(R.id.action_apply_template).setVisible(true);
                            }
                        } else {
                            menu.findItem(R.id.action_apply_template).setVisible(false);
                        }

                        if (conversation.getOpen()) {
                            menu.findItem(R.id.action_close_conversation).setVisible(true);
                            menu.findItem(R.id.action_reopen_conversation).setVisible(false);
                        } else {
                            menu.findItem(R.id.action_close_conversation).setVisible(false);
                            menu.findItem(R.id.action_reopen_conversation).setVisible(true);
                        }

                        editPurpose.setVisible(BondleApp.SELECTED_CONVERSATION.getOpen());

                    } else {
                        enableDisableNotificationIcon(menu, false);
                        more.setVisible(false);
                        editPurpose.setVisible(false);
                        editTopicItem.setVisible(false);
                        menu.removeItem(R.id.action_edit_topic_name);
                        menu.findItem(R.id.action_apply_template).setVisible(false);
                        menu.findItem(R.id.action_leave_conversation).setVisible(true);
                        menu.findItem(R.id.action_close_conversation).setVisible(false);

                    }
                }
            }
        }

        addDocumentItem = menu.findItem(R.id.action_add_document_in_conversation);
        editDocumentsItem = menu.findItem(R.id.edit_documents);
        sortDocumentsItem = menu.findItem(R.id.action_sort_document);
        createTaskItem = menu.findItem(R.id.action_create_task);


        // Index 3 is the documents tab; setupFragments maps 0 to activities, 1 to messages, 2 to
        // tasks and 3 to documents.
        if (binding.viewpager.getCurrentItem() == 3) {
            sortDocumentsItem.setVisible(true);
        }

        // For an open conversation the launch action, when present, fixes the items for the tab it
        // opened; without an action the current page decides. Closed conversations get the
        // read-only set: search only, plus reopen for owners.
        if (conversation != null && conversation.getOpen()) {
            if (action != null) {
                switch (action) {
                    case "ConversationDetailMessage":
                        // When any of the checked items is missing, this case changes nothing.
                        if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null || createTaskItem == null) {

                        } else {
                            addDocumentItem.setVisible(false);
                            searchItem.setVisible(false);
                            editDocumentsItem.setVisible(false);
                            sortDocumentsItem.setVisible(false);
                            createTaskItem.setVisible(false);
                            manageTopicsItem.setVisible(true);
                            filterItem.setVisible(true);
                        }
                        break;
                    case "ConversationDetailDocuments":
                    case "ConversationDetailDocumentNote":
                        if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null || createTaskItem == null) {

                        } else {
                            searchItem.setVisible(true);
                            // Inside the archive, documents can be searched and sorted but not
                            // added or edited.
                            addDocumentItem.setVisible(!insideArchive);
                            editDocumentsItem.setVisible(!insideArchive);
                            sortDocumentsItem.setVisible(true);
                            createTaskItem.setVisible(false);
                            manageTopicsItem.setVisible(false);
                            filterItem.setVisible(false);
                        }
                        break;

                    case "Tasks":
                    case "ConversationDetailTaskNote":
                        if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null || createTaskItem == null) {

                        } else {
                            addDocumentItem.setVisible(false);
                            editDocumentsItem.setVisible(false);
                            sortDocumentsItem.setVisible(false);
                            searchItem.setVisible(true);
                            createTaskItem.setVisible(true);
                            manageTopicsItem.setVisible(false);
                            filterItem.setVisible(false);
                        }
                        break;
                }
            } else {
                if (addDocumentItem != null) {
                    if (binding.viewpager.getCurrentItem() == 3) {
                        addDocumentItem.setVisible(!insideArchive);
                    }
                }
                if (editDocumentsItem != null) {
                    if (binding.viewpager.getCurrentItem() == 3) {
                        editDocumentsItem.setVisible(!insideArchive);
                    }
                }
                // The topic filter only applies to the messages tab (1).
                if(binding.viewpager.getCurrentItem() == 1){
                    filterItem.setVisible(true);
                }else {
                    filterItem.setVisible(false);
                }
            }
        } else {
            addDocumentItem.setVisible(false);
            searchItem.setVisible(true);
            editDocumentsItem.setVisible(false);
            sortDocumentsItem.setVisible(false);
            createTaskItem.setVisible(false);
            manageTopicsItem.setVisible(false);
            applyTemplatesItem.setVisible(false);
            if (editTopicItem != null) {
                editTopicItem.setVisible(false);
            }
            leaveItem.setVisible(false);
            closeItem.setVisible(false);
            filterItem.setVisible(false);
            enableNotificationsItem.setVisible(false);
            disableNotificationsItem.setVisible(false);
            moreEnableNotificationsItem.setVisible(false);
            moreDisableItem.setVisible(false);
            // Only owners are offered reopen for a closed conversation.
            if (Utils.isOwner(BondleApp.USER)) {
                reopenItem.setVisible(true);
            }

        }

        // Stored for setUpMenuAccordingToTab, which runs last so the current page has the final
        // say over the tab items.
        this.menu = menu;
        setUpMenuAccordingToTab(binding.viewpager.getCurrentItem());
        return true;
    }

    /**
     * Shows one item of a notification toggle pair chosen by the subscription flag: for owners
     * both top-level items are hidden and the overflow pair is used, for other users only the
     * top-level pair is changed. A null getSubscribed() counts as not subscribed, so the enable
     * item shows. Needs conversation to be loaded.
     */
    void enableDisableNotificationIcon(Menu menu, boolean isOwner) {
        MenuItem notification = menu.findItem(R.id.action_enable_notifications);
        MenuItem disableNotification = menu.findItem(R.id.action_disable_notifications);
        MenuItem moreEnable = menu.findItem(R.id.action_more_enable_notifications);
        MenuItem moreDisable = menu.findItem(R.id.action_more_disable_notifications);
        if (isOwner) {
            notification.setVisible(false);
            disableNotification.setVisible(false);
            if (conversation.getSubscribed() != null && conversation.getSubscribed()) {
                moreEnable.setVisible(false);
                moreDisable.setVisible(true);
            } else {
                moreEnable.setVisible(true);
                moreDisable.setVisible(false);
            }
        } else {
            if (conversation.getSubscribed() != null && conversation.getSubscribed()) {  // if user is enable conversation notification
                notification.setVisible(false);
                disableNotification.setVisible(true);
            } else {   //if user is not enabled conversation notification
                notification.setVisible(true);
                disableNotification.setVisible(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Routes the first Back press (repeat count 0) through onBackPressed so folder navigation
        // applies; repeats from a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Logger.d("onKeyDown Called");
            onBackPressed();
            return true; /* override back button. */
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, so inside a document folder it goes one level up instead of
        // leaving.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Inside a folder on the documents tab, Back is posted as a BackEvent on the default
        // EventBus and the activity stays open. Otherwise, when this is the only activity in its
        // task, the conversation list is started first so the user lands there, and the activity
        // finishes with its shared-element transition.
        if (insideFolder && getCurrentItem() == 3) {
            EventBus.getDefault().post(new BackEvent());
        } else {
            if (isTaskRoot()) {
                startActivity(new Intent(this, ConversationActivity.class));
            }
            supportFinishAfterTransition();
        }
    }

    /**
     * Sends one favourite request and, only once the server accepts it, sets the local flag,
     * rebuilds the menu to swap the pin icon and posts a FavouriteEvent on the default EventBus.
     * Failures leave the flag unchanged.
     */
    private void markFavourite(boolean favourite) {
        if (favourite) {
            BondleApp.staticLogEvent("Favourite toggled on App Bar");
        } else {
            BondleApp.staticLogEvent("Favourite toggled off App Bar");
        }
        FavouriteRequest body = new FavouriteRequest();
        // The request takes a list of ids; here it holds just this conversation.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(conversationId);
        body.setConversationIds(ids);
        body.setFavorite(favourite);
        binding.progressBar.setVisibility(View.VISIBLE);
        RetrofitServiceFactory.getConversationService().markFavouriteConversation(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                binding.progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    conversation.setFavorite(favourite);
                    invalidateOptionsMenu();
                    EventBus.getDefault().post(new FavouriteEvent(conversationId, favourite));
                } else {
                    try {
                        Utils.handleError(binding.coordinatorLayout, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + e.getMessage());

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        return super.onNavigateUpFromChild(child);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches each menu id to its handler. Only home and favourite return true directly;
        // every other branch falls through to the superclass call at the end.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_favourite_conversation) {
            // Flips the current flag; the item is visible only once conversation is loaded, which
            // this call depends on.
            markFavourite(!conversation.isFavorite());
            return true;
        } else if (itemId == R.id.annotations) {
            BondleApp.openMyAnnotations(ConversationDetailActivity.this);
        } else if (itemId == R.id.create_folder) {
            // Folder creation is gated on a subscription feature; without it the upgrade dialog is
            // shown.
            if (Utils.hasFolderSubscriptionFeature()) {
                conversationDetailDocumentFragment.createFolder();
            } else {
                showSubscriptionPlanDialog();
            }
        } else if (itemId == R.id.upload_document) {
            conversationDetailDocumentFragment.addDocument();
        } else if (itemId == R.id.action_add_document_in_conversation) {
            // Anchors a popup on the add item's toolbar view; its entries map to the same
            // create-folder and upload actions as the menu ids above.
            PopupMenu popupMenu = new PopupMenu(ConversationDetailActivity.this, findViewById(R.id.action_add_document_in_conversation));
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.add_document_menu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.create_folder) {
                    conversationDetailDocumentFragment.createFolder();
                } else if (menuItem.getItemId() == R.id.upload_document) {
                    conversationDetailDocumentFragment.addDocument();
                }
                return true;
            });
        } else if (itemId == R.id.edit_documents) {
            // Edit mode is toggled through the EventBus rather than a direct fragment call.
            EventBus.getDefault().post(new EditDocumentEvent());
        } else if (itemId == R.id.action_show_participants) {
            Intent intent = new Intent(ConversationDetailActivity.this, ParticipantActivity.class);
            intent.putExtra("conversation_id", conversationId);
            startActivity(intent);
        } else if (itemId == R.id.action_personal_notes) {
            Intent intent = new Intent(ConversationDetailActivity.this, ConversationNoteActivity.class);
            intent.putExtra("conversation_id", conversationId);
            startActivity(intent);
        } else if (itemId == R.id.action_apply_template) {
            showTemplatesMenu();
        } else if (itemId == R.id.action_manage_topics) {
            View anchorView = findViewById(R.id.toolbar);
            // Passes the current topics list and id; the popup is anchored to the toolbar with
            // offsets 2 and 0.
            new ManageTopicsPopUpWindow(ConversationDetailActivity.this, topics, conversationId).showOnAnchor(anchorView, 2, 0);
        } else if (itemId == R.id.action_audit) {
            Intent intent = new Intent(ConversationDetailActivity.this, ConversationAuditActivity.class);
            intent.putExtra("conversation_id", conversationId);
            startActivity(intent);
        } else if (itemId == R.id.action_edit_topic_name) {
            editConversationName(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_edit_purpose) {
            editConversationPurpose(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_conversation_email) {
            displayConversationEmail();
        } else if (itemId == R.id.action_purpose) {
            displayPurpose();
        } else if (itemId == R.id.action_leave_conversation) {
            leaveConversation(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_close_conversation) {
            closeConversation(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_reopen_conversation) {
            reopenConversation(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_enable_notifications || itemId == R.id.action_more_enable_notifications) {
            enableNotifications(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_disable_notifications || itemId == R.id.action_more_disable_notifications) {
            disableNotifications(ConversationDetailActivity.this);
        } else if (itemId == R.id.action_sort_document) {
            showSortOptions();
        } else if (itemId == R.id.action_create_task) {
            // Task creation needs the task subscription feature; otherwise the upgrade dialog
            // appears.
            if (Utils.hasTaskSubscriptionFeature()) {
                Intent intent = new Intent(ConversationDetailActivity.this, CreateTaskActivity.class);
                startActivity(intent);
            } else {
                showSubscriptionPlanDialog();
            }
        } else if (itemId == R.id.action_filter_message) {
            showTopics(findViewById(R.id.action_filter_message));
        } else if (itemId == R.id.action_search) {
            // Selecting search binds the query listener to this item again.
            addSearchListener(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Links the SearchView to the activity's searchable configuration and sends both submitted
     * text and every keystroke to performSearch, so filtering is live. performSearch returns
     * false, which lets the SearchView perform its default action on submit.
     */
    private void addSearchListener(MenuItem item) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return performSearch(query);
            }

            @Override
            public boolean onQueryTextChange(String newQuery) {
                return performSearch(newQuery);
            }
        });

        Utils.setSearchViewCursorColor(this, searchView);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Logs an event through the application object each time the overflow menu opens, then
        // defers to the default behaviour.
        BondleApp myApp = (BondleApp) this.getApplication();
        myApp.logEvent("Conversation Header - three dots");
        return super.onMenuOpened(featureId, menu);
    }

    private void displayPurpose() {
        // Read-only dialog of the purpose; the item that opens it is visible only for a non-empty
        // purpose.
        AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
        adb.setTitle(getString(R.string.conversation_purpose_camel));
        adb.setMessage(conversation.getPurpose());
        adb.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        adb.create().show();
    }

    private void displayConversationEmail() {
        // Shows the conversation e-mail, preferring the custom address, and copies the same
        // address to the clipboard on tap.
        AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
        View view = (getLayoutInflater().inflate(R.layout.conversation_email_view_dialog, null));
        adb.setView(view);

        TextView conversationEmailTv = view.findViewById(R.id.conversation_email);
        if (customB2eEmail == null) {
            conversationEmailTv.setText(b2eEmail);
        } else {
            conversationEmailTv.setText(customB2eEmail);
        }
        conversationEmailTv.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // "message" is only the clip label; the copied text is the address shown.
            ClipData clip = ClipData.newPlainText("message", customB2eEmail == null ? b2eEmail : customB2eEmail);
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        });

        adb.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        String b2eDomain = BondleApp.USER.getB2eDomain();
        // Edit is offered only when the shared conversation is open, the user has a non-empty b2e
        // domain, is owner and pro, and no custom address exists yet; once editEmailRequest sets
        // customB2eEmail the button no longer appears.
        if (BondleApp.SELECTED_CONVERSATION.getOpen() && b2eDomain != null && !b2eDomain.isEmpty() && Utils.isOwner(BondleApp.USER) && Utils.isProUser() && customB2eEmail == null) {
            adb.setPositiveButton(R.string.edit, (dialog, which) -> {
                dialog.cancel();
                editConversationEmail();
            });
        }
        adb.create().show();

    }

    private void editConversationEmail() {
        // Asks only for the local part; the domain is fixed to the user's b2e domain and shown as
        // a suffix, so domain example.org shows "@example.org".
        AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
        View view = (getLayoutInflater().inflate(R.layout.conversation_email_edit_dialog, null));
        adb.setView(view);
        String b2eDomain = BondleApp.USER.getB2eDomain();
        adb.setTitle(getString(R.string.conversation_email));
        TextView customDomainEmailSuffixTv = view.findViewById(R.id.customDomainEmailSuffix);
        EditText customDomainEmailPrefixTv = view.findViewById(R.id.customDomainEmailPrefix);
        customDomainEmailSuffixTv.setText(String.format("@%s", b2eDomain));
        adb.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        adb.setPositiveButton(R.string.save, (dialog, which) -> {

            String updatedEmailPrefix = customDomainEmailPrefixTv.getText().toString();
            // Only an empty prefix is rejected here; the toast comes from the positive button, and
            // the dialog still closes as usual for an AlertDialog button.
            if (!updatedEmailPrefix.isEmpty()) {
                dialog.cancel();
                editEmailRequest(updatedEmailPrefix);
            } else {
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
            }

        });

        adb.create().show();

    }

    void editEmailRequest(String updatedEmailPrefix) {
        String b2eDomain = BondleApp.USER.getB2eDomain();
        binding.progressBar.setVisibility(View.VISIBLE);
        BasicRequest requestModel = new BasicRequest();
        requestModel.setString(updatedEmailPrefix);
        conversationService.updateConversationEmail(conversationId, requestModel).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    customB2eEmail = updatedEmailPrefix + "@" + b2eDomain;
                    Toast.makeText(ConversationDetailActivity.this, R.string.conversation_email_updated, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Utils.handleError(binding.coordinatorLayout, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_updating_email) + e.getMessage());
                    }
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_to_update_email) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Filters only the tasks (2) and documents (3) tabs; on other tabs the query is just stored.
     * The task filter is also told whether a template is applied. Returns false so the SearchView
     * keeps its default behaviour.
     */
    private boolean performSearch(String query) {
        searchQuery = query;
        int tabPosition = binding.viewpager.getCurrentItem();
        switch (tabPosition) {
            case 2:
                conversationDetailTaskFragment.filter(searchQuery, conversation.getAppliedTemplateId() != null);
                break;
            case 3:
                conversationDetailDocumentFragment.filter(searchQuery);
                break;
        }
        return false;
    }

    private void showTemplatesMenu() {
        // Fetches all templates and, while the activity is alive, shows one of three dialogs: a
        // null body and an empty list each show the no-published-templates message from their own
        // cached dialog, otherwise a spinner of template names. Errors are only logged.
        this.conversationTemplatesService.findAllTemplates().enqueue(new Callback<List<ConversationTemplate>>() {
            @Override
            public void onResponse(@NonNull Call<List<ConversationTemplate>> call, Response<List<ConversationTemplate>> response) {

                if (!ConversationDetailActivity.this.isDestroyed() && !ConversationDetailActivity.this.isFinishing()) {
                    if (response.isSuccessful()) {
                        templates = response.body();
                        if (templates != null) {
                            List<String> allTemplates = new ArrayList<>();
                            // The spinner lists "None" first, then only published, non-archived
                            // names: templates A (published), B (archived) and C (unpublished)
                            // give [None, A].
                            allTemplates.add("None");
                            for (ConversationTemplate template : templates) {
                                if (template.isPublished() && !template.isArchived()) {
                                    allTemplates.add(template.getName());
                                }
                            }
                            if (templates.isEmpty()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationDetailActivity.this);

                                SpannableString str = new SpannableString(getText(R.string.no_published_templates));
                                // Linkify.ALL turns links in the message resource into clickable
                                // spans.
                                Linkify.addLinks(str, Linkify.ALL);
                                builder.setMessage(str);
                                builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
                                // Built once per activity and reused; onDestroy drops the
                                // reference.
                                if (noTemplateDialog == null) {
                                    noTemplateDialog = builder.create();
                                }
                                if (!noTemplateDialog.isShowing()) {
                                    noTemplateDialog.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationDetailActivity.this);
                                View dialogLayout = getLayoutInflater().inflate(R.layout.apply_template_popup, null);
                                builder.setTitle(getString(R.string.apply_a_published_template));
                                final Spinner templatesSpinner = dialogLayout.findViewById(R.id.templates_spinner);
                                ArrayAdapter<String> mAdapter = new ArrayAdapter<>(ConversationDetailActivity.this, android.R.layout.simple_spinner_item, allTemplates);
                                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                templatesSpinner.setAdapter(mAdapter);
                                builder.setPositiveButton(getString(R.string.apply_template), (dialog, which) -> {
                                    String selectedValue = (String) templatesSpinner.getSelectedItem();
                                    if (TextUtils.isEmpty(selectedValue)) {
                                        templatesSpinner.getItemAtPosition(0);
                                    }

                                    // Looks the chosen name up in the full list; each template
                                    // with that name sends an apply request and closes the dialog.
                                    for (ConversationTemplate template : templates) {
                                        if (template.getName().equals(selectedValue)) {
                                            applyTemplateToExistingConversation(template.getId(), dialog);
                                            dialog.dismiss();
                                        }
                                    }

                                });
                                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                                builder.setView(dialogLayout);

                                // Cached after first creation, so later calls reuse this dialog
                                // and its adapter and the newly built builder is not used.
                                if (applyTemplateDialog == null) {
                                    applyTemplateDialog = builder.create();
                                }
                                if (!applyTemplateDialog.isShowing()) {
                                    applyTemplateDialog.show();
                                }
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversationDetailActivity.this);
                            SpannableString str = new SpannableString(getText(R.string.no_published_templates));
                            Linkify.addLinks(str, Linkify.ALL);
                            builder.setMessage(str);
                            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());

                            if (publishTemplateDialog == null) {
                                publishTemplateDialog = builder.create();
                            }
                            if (!publishTemplateDialog.isShowing()) {
                                publishTemplateDialog.show();
                            }
                        }
                    } else {
                        Logger.e("Failed to fetch templates");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ConversationTemplate>> call, Throwable t) {
                Logger.e("Failure during fetch templates");
            }
        });
    }

    /**
     * Sends the template id both as the path argument and in the body. On success the shared and
     * local conversations record the applied id, which hides the apply item at the next menu
     * rebuild and changes how performSearch filters tasks; the task list reloads only when its
     * fragment is visible. Non-success responses are not reported.
     */
    private void applyTemplateToExistingConversation(String templateId, final DialogInterface dialog) {
        ApplyExistingConversationTemplateRequest requestBody = new ApplyExistingConversationTemplateRequest();
        requestBody.setConversationId(conversationId);
        requestBody.setTemplateId(templateId);
        this.conversationTemplatesService.applyTemplateExistingConversation(templateId, requestBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    //no response body
                    BondleApp.SELECTED_CONVERSATION.setAppliedTemplateId(templateId);
                    conversation.setAppliedTemplateId(templateId);

                    if (conversationDetailTaskFragment.isVisible()) {
                        conversationDetailTaskFragment.setupTasks();
                    }

                    dialog.dismiss();

                    Toast.makeText(getApplicationContext(), R.string.template_applied, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<Void> call, Throwable t) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Opens the topic filter anchored on the given view, with an "All" row added in front by
     * TopicAdapter; picking a row sets the active topic and reloads messages. A null list shows a
     * retry toast and starts populateTopics; an empty loaded list does nothing.
     */
    public void showTopics(View view) {
        if (topics != null && !topics.isEmpty()) {
            popupWindow = new ListPopupWindow(this);
            TopicAdapter adapter = new TopicAdapter(this, R.layout.topic_list_item, topics, currentActiveSequence);
            popupWindow.setAnchorView(view);
            popupWindow.setAdapter(adapter);
            popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.topic_popup_width));

            popupWindow.setOnItemClickListener((parent, v, position, id) -> {
                setCurrentActiveTopic(adapter.getItem(position));
                popupWindow.dismiss();
            });
            popupWindow.show();
        } else if (topics == null) {
            Toast.makeText(this, getString(R.string.error_please_try_again_later), Toast.LENGTH_LONG).show();
            populateTopics();
        }
    }

    /**
     * Upgrade prompt with clickable links: Linkify marks them, and after show() the message
     * TextView gets LinkMovementMethod, since that view can be found only once the dialog is
     * shown.
     */
    public void showSubscriptionPlanDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setTitle(getString(R.string.subscription_plan_title));

        SpannableString s = new SpannableString(getText(R.string.subscription_plan_message));
        Linkify.addLinks(s, Linkify.ALL);
        adb.setMessage(s);

        adb.setPositiveButton(R.string.subscription_plan_upgrade, (dialog, which) -> {
            startActivity(new Intent(ConversationDetailActivity.this, ManageSubscriptionActivity.class));
        });
        adb.setNegativeButton(R.string.subscription_plan_not_now, (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = adb.create();
        alertDialog.show();

        // let the dialog message link click work
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Replaces topics with the server list on success and hands off to updateTopicsOnUI; failures
     * are ignored, so topics keeps its previous value.
     */
    public void populateTopics() {
        conversationService.listTopics(conversationId).enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                if (response.isSuccessful()) {
                    topics = response.body();

                    updateTopicsOnUI();
                }
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
            }

        });
    }

    /**
     * Sorts topics ascending by sequence on the UI thread, then has the messages fragment refresh
     * its topics. The comparator subtracts sequences: 3 and 7 give -4, so 3 comes first.
     */
    private void updateTopicsOnUI() {
        runOnUiThread(() -> {
            Collections.sort(topics, (o1, o2) -> {
                return o1.getSequence() - o2.getSequence();
            });
            if (messagingFragment != null) {
                messagingFragment.populateTopics();
            }
        });
    }

    /**
     * Remembers the sequence for highlighting in the next popup and sets the messages fragment's
     * filter; a topic named "All" clears it to null, meaning no filter. The adapter's "All" row
     * has sequence 0, so picking it also brings colour back to every row.
     */
    void setCurrentActiveTopic(Topic t) {
        this.currentActiveSequence = t.getSequence();
        if (t.getName().equals("All")) {
            messagingFragment.activeTopic = null;
        } else {
            messagingFragment.activeTopic = t;
        }

        messagingFragment.refreshMessages();
    }

    @Override
    public void onShowPermissionRationale(List<String> permissions, final RuntimePermissionRequest request) {
        // Repeat the permission request right away.
        request.retry();
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        StringBuilder permissionBuilder = new StringBuilder();

        boolean heedToUserPreferences = false;
        for (DeniedPermission permission : deniedPermissionList) {
            permissionBuilder.append(permission.getPermission()).append("\n");
            if (permission.isNeverAskAgainChecked()) {
                heedToUserPreferences = true;
            }
        }

        permissionBuilder.append("\n").append(heedToUserPreferences ? getString(R.string.request_all_needed_permissions_in_settings) : getString(R.string.request_all_needed_permissions));

        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.permission_denied) + ":\n" + permissionBuilder.toString());

    }

    private void showSortOptions() {
        // The sort item's view is found only when the item sits on the toolbar; otherwise the
        // toolbar itself is the anchor and END gravity puts the popup at its end edge.
        View v = findViewById(R.id.action_sort_document);
        if (v == null) {
            v = binding.toolbar;
        }
        PopupMenu popupMenu = new PopupMenu(this, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.sort_document_menu, popupMenu.getMenu());
        if (v == binding.toolbar) {
            popupMenu.setGravity(Gravity.END);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.sort_by_name) {
                conversationDetailDocumentFragment.sortByName();
            } else if (menuItem.getItemId() == R.id.sort_by_date) {
                conversationDetailDocumentFragment.sortByDate();
            }
            return true;
        });

        popupMenu.show();
    }

    /**
     * After confirmation, leaves the conversation; on success starts the conversation list in a
     * fresh task, sets SELECTED_CONVERSATION_ID_CHANGED for other screens and finishes the given
     * activity. Errors keep the user here with a message.
     */
    private void leaveConversation(final Activity that) {
        AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
        adb.setTitle(getString(R.string.leave_conversation_title));
        adb.setMessage(getString(R.string.leave_conversation_message));
        adb.setPositiveButton(R.string.leave, (dialog, which) -> {
            binding.progressBar.setVisibility(View.VISIBLE);
            conversationService.leaveConversation(conversationId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        //For UI updates on Conversation Page
                        Intent i = new Intent(that, ConversationActivity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity of the current task, so
                        // Back cannot return to the conversation that was left.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        BondleApp.SELECTED_CONVERSATION_ID_CHANGED = true;
                        dialog.cancel();
                        that.finish();
                    } else {
                        try {
                            Utils.handleError(binding.coordinatorLayout, response);
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_to_leave_con) + e.getMessage());

                        }
                    }
                    binding.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_leave_con) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        });
        adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        adb.create().show();
    }

    /**
     * Confirms, then closes the conversation. On success the local flag drives the rebuilt menu to
     * its read-only set; inside a document folder the screen restarts on the documents tab in a
     * fresh task, otherwise the pager moves to the activities tab and the tab menu is reapplied
     * for 0.
     */
    private void closeConversation(final AppCompatActivity that) {
        if (closeConversationDialog == null) {
            AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
            adb.setTitle(getString(R.string.close_conversation_title));
            adb.setMessage(getString(R.string.close_conversation_message));
            adb.setPositiveButton(getString(R.string.close), (dialog, which) -> {
                binding.progressBar.setVisibility(View.VISIBLE);
                conversationService.closeConversation(conversationId).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            conversation.setOpen(false);
                            invalidateOptionsMenu();

                            dialog.cancel();

                            if (insideFolder) {
                                Intent i = new Intent(that, ConversationDetailActivity.class);
                                i.setAction("ConversationDetailDocuments");
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("conversation_id", conversationId);
                                that.startActivity(i);
                                that.finish();
                            } else {
                                binding.viewpager.setCurrentItem(0, true);
                                setUpMenuAccordingToTab(0);
                            }
                        } else {
                            try {
                                Utils.handleError(binding.coordinatorLayout, response);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_to_close_con) + e.getMessage());

                            }
                        }
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_close_con) + t.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
            });
            adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            closeConversationDialog = adb.create();
        }
        if (!closeConversationDialog.isShowing()) {
            closeConversationDialog.show();
        }
    }

    /**
     * Confirms, then reopens; on success marks the conversation open, rebuilds the menu, refreshes
     * the activities fragment and finishes the given activity, which the menu handler passes as
     * this one.
     */
    private void reopenConversation(final AppCompatActivity activity) {
        if (reopenDialog == null) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(getString(R.string.reopen_conversation_title));
            adb.setMessage(getString(R.string.reopen_conversation_message));
            adb.setPositiveButton(R.string.reopen, (dialog, which) -> {
                binding.progressBar.setVisibility(View.VISIBLE);
                conversationService.reopenConversation(conversationId).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            dialog.cancel();
                            conversation.setOpen(true);
                            invalidateOptionsMenu();
                            activitiesFragment.refreshMessages();
                            activity.finish();
                        } else {
                            try {
                                Utils.handleError(binding.coordinatorLayout, response);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_to_reopen_con) + e.getMessage());
                            }
                        }
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_reopen_con) + t.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
            });
            adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            reopenDialog = adb.create();
        }
        if (!reopenDialog.isShowing()) {
            reopenDialog.show();
        }
    }

    /**
     * Unmutes the conversation; on success updates the local and shared conversation, posts
     * ConversationSubscriptionEvent(id, true) on the default EventBus and rebuilds the menu, so
     * enableDisableNotificationIcon swaps the toggle. Error responses go to Utils.handleError with
     * the activity instead of the coordinator layout.
     */
    private void enableNotifications(final AppCompatActivity that) {
        binding.progressBar.setVisibility(View.VISIBLE);
        conversationService.unmuteConversation(conversationId).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    conversation.setSubscribed(true);
                    EventBus.getDefault().post(new ConversationSubscriptionEvent(conversation.getId(), true));
                    BondleApp.SELECTED_CONVERSATION.setSubscribed(true);
                    invalidateOptionsMenu();
                    Toast.makeText(that, R.string.notification_enabled_successfully, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Utils.handleError(that, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_to_reopen_con) + e.getMessage());

                    }
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_reopen_con) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as enableNotifications, using muteConversation and a subscribed value of false.
     */
    private void disableNotifications(final AppCompatActivity that) {
        binding.progressBar.setVisibility(View.VISIBLE);
        conversationService.muteConversation(conversationId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    conversation.setSubscribed(false);
                    EventBus.getDefault().post(new ConversationSubscriptionEvent(conversation.getId(), false));
                    BondleApp.SELECTED_CONVERSATION.setSubscribed(false);
                    invalidateOptionsMenu();
                    Toast.makeText(that, R.string.notification_disabled_successfully, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Utils.handleError(that, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_to_reopen_con) + e.getMessage());

                    }
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_reopen_con) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dialog prefilled with the current topic, cursor at the end, capped at 150 characters by
     * LengthFilter, so a pasted 200-character name keeps its first 150. An empty name closes the
     * dialog with an error; otherwise the name is sent and, on success, written to the shared
     * conversation, SELECTED_CONVERSATION_NAME_CHANGED is set and title and messages refresh.
     */
    private void editConversationName(final Activity that) {
        AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
        adb.setTitle(getString(R.string.menu_edit_conversation_name));
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.conversation_dialog, null);
        adb.setView(view);
        final EditText edittext = view.findViewById(R.id.edittext);
        // getTopic must be non-null here, since its length places the cursor.
        String title = conversation.getTopic();
        edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", that));
        edittext.setText(title);
        edittext.setSelection(title.length());
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(150);
        edittext.setFilters(filters);

        adb.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String newTitle = edittext.getText().toString();
            if (!TextUtils.isEmpty(newTitle)) {
                binding.progressBar.setVisibility(View.VISIBLE);
                conversationService.editConversationName(conversationId, newTitle).enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            BondleApp.SELECTED_CONVERSATION.setTopic(newTitle);
                            BondleApp.SELECTED_CONVERSATION_NAME_CHANGED = true;

                            dialog.cancel();
                            setActionBarTitle();
                            messagingFragment.refreshMessages();
                        } else {
                            try {
                                Utils.handleError(binding.coordinatorLayout, response);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_in_editing_name) + e.getMessage());
                            }
                        }
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_in_editing_name) + t.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                dialog.dismiss();
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.con_name_must_not_be_empty));
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        adb.create().show();
    }

    /**
     * Like editConversationName, but multi-line (up to 8 visible lines, scrollable), capped at 255
     * characters, and a null purpose starts as empty text. An empty purpose is rejected, so it
     * cannot be cleared from this dialog.
     */
    private void editConversationPurpose(final Activity that) {
        AlertDialog.Builder adb = new AlertDialog.Builder(ConversationDetailActivity.this);
        adb.setTitle(getString(R.string.menu_edit_conversation_purpose));
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.edit_conversation_purpose_dialog, null);
        adb.setView(view);
        final EditText edittext = view.findViewById(R.id.edittext);
        String title = conversation.getPurpose();
        if (title == null) {
            title = "";
        }
        edittext.setHint(getString(R.string.conversation_page_purpose_hint));
        edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", that));
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(255);
        edittext.setFilters(filters);
        edittext.setSingleLine(false);
        edittext.setMaxLines(8);
        edittext.setVerticalScrollBarEnabled(true);
        edittext.setText(title);
        edittext.setSelection(title.length());
        adb.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String newTitle = edittext.getText().toString();
            if (!TextUtils.isEmpty(newTitle)) {
                binding.progressBar.setVisibility(View.VISIBLE);
                UpdateNameAndPurposeRequest requestBody = new UpdateNameAndPurposeRequest();
                // The endpoint takes name and purpose together, so the unchanged topic is sent
                // with the new purpose.
                requestBody.setName(conversation.getTopic());

                requestBody.setPurpose(newTitle);
                conversationService.updateNameAndPurpose(conversationId, requestBody).enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Both copies are updated and the menu rebuilt, so the purpose item
                        // appears for a purpose that was empty before.
                        if (response.isSuccessful()) {
                            BondleApp.SELECTED_CONVERSATION.setPurpose(newTitle);
                            conversation.setPurpose(newTitle);

                            BondleApp.SELECTED_CONVERSATION_NAME_CHANGED = true;
                            invalidateOptionsMenu();
                            dialog.cancel();

                        } else {
                            try {
                                Utils.handleError(binding.coordinatorLayout, response);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_in_editing_purpose) + e.getMessage());
                            }
                        }
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_in_editing_purpose) + t.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                dialog.dismiss();
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.con_purpose_must_not_empty));
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        adb.create().show();
    }

    /**
     * Moves the pager with animation; the page listener then reapplies the tab menu.
     */
    public void setCurrentItem(int index) {
        binding.viewpager.setCurrentItem(index, true);
    }

    /**
     * Read by onBackPressed to check for the documents tab.
     */
    public int getCurrentItem() {
        return binding.viewpager.getCurrentItem();
    }

    public void showErrorMessage(final String errorMsg) {
        Utils.showLongErrorMessage(binding.coordinatorLayout, errorMsg);
    }

    /**
     * Lets callers report an error response in this activity's coordinator layout; IOException
     * from handleError is passed up.
     */
    public void handleErrorResponse(Response<?> response) throws IOException {
        Utils.handleError(binding.coordinatorLayout, response);
    }

    /**
     * Shows the Up arrow, which onOptionsItemSelected routes to onBackPressed.
     */
    private void enableHomeAsUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sets the topic as title and the active participant count as subtitle; on the documents tab
     * (3) only the subtitle is cleared and the title keeps its last value. With no conversation it
     * starts a fetch instead, whose success calls this again.
     */
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (conversation == null) {
                getConversationDetail();
            } else {
                if (binding.viewpager.getCurrentItem() != 3) {
                    actionBar.setTitle(conversation.getTopic());
                    if (participants != null && participants.size() > 0) {
                        int activeParticipants = 0;
                        // Counts participants whose isLeft() is false: 5 entries with 2 left give
                        // "3" and the plural label, exactly 1 uses the singular one, and 0 uses
                        // the plural.
                        for (int i = 0; i < participants.size(); i++) {
                            if (!participants.get(i).isLeft()) {
                                activeParticipants += 1;
                            }
                        }
                        actionBar.setSubtitle(activeParticipants + " " + (activeParticipants > 1 ? getString(R.string.participants_) : getString(R.string.participant_)));
                    } else {
                        actionBar.setSubtitle("");
                    }
                } else {
                    actionBar.setSubtitle("");
                }
            }
        }

    }

    /**
     * Fetches all participants, replaces the field only for a non-null body, refreshes the
     * subtitle count and, when asked, reloads messages. Takes a fresh service from the factory
     * instead of the cached one.
     */
    public void loadParticipants(final boolean refreshMessages) {
        final ConversationService s = RetrofitServiceFactory.getConversationService();
        s.getAllParticipants(conversationId).enqueue(new Callback<List<Participant>>() {
            @Override
            public void onResponse(Call<List<Participant>> call, Response<List<Participant>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        participants = response.body();
                        setActionBarTitle();
                        if (refreshMessages) {
                            refreshMessages();
                        }
                    }
                } else {
                    try {
                        handleErrorResponse(response);
                    } catch (IOException e) {
                        showErrorMessage(getString(R.string.error_when_fetching_message) + e.getMessage());

                    }

                }
            }

            @Override
            public void onFailure(Call<List<Participant>> call, Throwable t) {
                showErrorMessage(getString(R.string.failure_when_fetching_message) + t.getMessage());

            }
        });
    }

    /**
     * Builds the four-page pager, picks the start page, sets tab labels and icons, and registers
     * page and tab listeners, all on the UI thread and only with a loaded conversation. Each call
     * adds the listeners again, so updateConversationDetailOnUI calls it only while no adapter is
     * set.
     */
    private void setupFragments() {
        runOnUiThread(() -> {
            if (conversation != null) {
                // The page index is read before the adapter is replaced, so a rebuild without an
                // action can return to it.
                int currentItem = binding.viewpager.getCurrentItem();
                // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
                // Positions map 0 to activities, 1 to messages, 2 to tasks and anything else to
                // documents; getCount of 4 bounds them.
                binding.viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int position) {
                        if (position == 0) {
                            return activitiesFragment;
                        } else if (position == 1) {
                            return messagingFragment;
                        } else if (position == 2) {
                            return conversationDetailTaskFragment;
                        } else {
                            return conversationDetailDocumentFragment;
                        }
                    }

                    @Override
                    public int getCount() {
                        return 4;
                    }
                });

                // Returning true consumes long presses on the pager itself.
                binding.viewpager.setOnLongClickListener(v -> true);//consume long clicks on the pager

                // Open conversations start on the tab named by the action, so "Tasks" and
                // "ConversationDetailTaskNote" both open page 2; closed conversations do not
                // change the page here and get the read-only menu.
                if (conversation.getOpen()) {
                    if (action != null) {
                        switch (action) {
                            case "ConversationDetailMessage":
                                binding.viewpager.setCurrentItem(1, true);
                                // On first setup the menu may not exist yet, so the item changes
                                // are skipped while any checked item is null; onCreateOptionsMenu
                                // applies the same rules when it runs.
                                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                                } else {
                                    addDocumentItem.setVisible(false);
                                    searchItem.setVisible(false);
                                    editDocumentsItem.setVisible(false);
                                    sortDocumentsItem.setVisible(false);
                                    createTaskItem.setVisible(false);
                                    filterItem.setVisible(true);
                                }
                                break;
                            case "ConversationDetailDocuments":
                            case "ConversationDetailDocumentNote":
                                binding.viewpager.setCurrentItem(3, true);
                                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                                } else {
                                    searchItem.setVisible(true);
                                    addDocumentItem.setVisible(!insideArchive);
                                    editDocumentsItem.setVisible(!insideArchive);
                                    sortDocumentsItem.setVisible(true);
                                    createTaskItem.setVisible(false);
                                    filterItem.setVisible(false);
                                }
                                // The documents fragment loads archived files inside an archive;
                                // otherwise it loads documents, but only once it is attached.
                                if (insideArchive) {
                                    conversationDetailDocumentFragment.showArchivedFiles();
                                } else if (conversationDetailDocumentFragment.isAdded()) {
                                    conversationDetailDocumentFragment.setupDocuments();
                                }
                                break;
                            case "Tasks":
                            case "ConversationDetailTaskNote":
                                binding.viewpager.setCurrentItem(2, true);
                                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                                } else {
                                    addDocumentItem.setVisible(false);
                                    editDocumentsItem.setVisible(false);
                                    sortDocumentsItem.setVisible(false);
                                    searchItem.setVisible(true);
                                    createTaskItem.setVisible(true);
                                    filterItem.setVisible(false);
                                }
                                break;
                        }
                    } else {
                        // keep the previously selected tab
                        binding.viewpager.setCurrentItem(currentItem, true);
                    }
                } else {
                    if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                    } else {
                        addDocumentItem.setVisible(false);
                        searchItem.setVisible(true);
                        editDocumentsItem.setVisible(false);
                        sortDocumentsItem.setVisible(false);
                        createTaskItem.setVisible(false);
                        manageTopicsItem.setVisible(false);
                        if (menu.findItem(R.id.action_edit_topic_name) != null) {
                            menu.findItem(R.id.action_edit_topic_name).setVisible(false);
                        }
                        leaveItem.setVisible(false);
                        closeItem.setVisible(false);
                        filterItem.setVisible(false);
                        if (Utils.isOwner(BondleApp.USER)) {
                            reopenItem.setVisible(true);
                        }
                    }
                }

                binding.viewpager.setHorizontalScrollBarEnabled(false);
                binding.viewpager.addOnPageChangeListener(new ConversationDetailActivity$19(ConversationDetailActivity.this));
                // Each page change reapplies the tab-specific menu.
                binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        setUpMenuAccordingToTab(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // setupWithViewPager creates the tabs from the adapter, so text and icons are set
                // afterwards: page 0 gets a label, pages 1 to 3 get icons.
                binding.tabs.setupWithViewPager(binding.viewpager);
                TabLayout.Tab firstTab = binding.tabs.getTabAt(0);
                if (firstTab != null) {
                    firstTab.setText(R.string.activities);
                }

                setTabIcon(1, R.drawable.ic_message_black_24dp);
                setTabIcon(2, R.drawable.ic_tasks_black_24dp);
                setTabIcon(3, R.drawable.ic_documents_black_24dp);

                binding.tabs.addOnTabSelectedListener(new ConversationDetailActivity$20(ConversationDetailActivity.this));
                binding.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Logger.d("On Tab selected");
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        Logger.d("Tab Reselected");
                        BondleApp myApp = (BondleApp) getApplication();
                        if (tab.getPosition() == 0) {  //0 for Activities tab
                            myApp.logEvent("Activities Tab Reselection");
                        } else if (tab.getPosition() == 1) {    //1 for Messages tab
                            myApp.logEvent("Messages Tab Reselection");
                            messagingFragment.scrollToBottomOnClick();
                        } else if (tab.getPosition() == 2) {    //2 for Tasks tab
                            myApp.logEvent("Tasks Tab Reselection");
                        } else if (tab.getPosition() == 3) {   //3 for Documents tab
                            myApp.logEvent("Documents Tab Reselection");
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies the per-tab menu and side effects for an open conversation: tabs 0 to 2 clear the
     * documents fragment's folder id and refresh the title, tab 3 reloads documents or archived
     * files. Closed conversations get the read-only set on any tab. Returns early without a
     * conversation.
     */
    public void setUpMenuAccordingToTab(int position) {
        if (conversation == null) {
            return;
        }
        if (actionFavouriteConversation != null) {
            // Forces the favourite pin to always show as an action, whatever the menu resource
            // says.
            actionFavouriteConversation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (conversation.getOpen()) {
            if (position == 0) {  //activities
                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                } else {
                    addDocumentItem.setVisible(false);
                    searchItem.setVisible(false);
                    editDocumentsItem.setVisible(false);
                    sortDocumentsItem.setVisible(false);
                    createTaskItem.setVisible(false);
                    filterItem.setVisible(false);
                    setActionBarTitle();
                    conversationDetailDocumentFragment.clearFolderId();
                }
            } else if (position == 1) { //messages
                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                } else {
                    addDocumentItem.setVisible(false);
                    searchItem.setVisible(false);
                    editDocumentsItem.setVisible(false);
                    sortDocumentsItem.setVisible(false);
                    createTaskItem.setVisible(false);
                    filterItem.setVisible(true);
                    setActionBarTitle();
                    conversationDetailDocumentFragment.clearFolderId();
                }
            } else if (position == 2) {  //tasks
                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                } else {
                    addDocumentItem.setVisible(false);
                    editDocumentsItem.setVisible(false);
                    sortDocumentsItem.setVisible(false);
                    searchItem.setVisible(true);
                    createTaskItem.setVisible(true);
                    filterItem.setVisible(false);
                    setActionBarTitle();
                    conversationDetailDocumentFragment.clearFolderId();
                }
            } else if (position == 3) {  //documents
                if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

                } else {
                    searchItem.setVisible(true);
                    addDocumentItem.setVisible(!insideArchive);
                    editDocumentsItem.setVisible(!insideArchive);
                    sortDocumentsItem.setVisible(true);
                    createTaskItem.setVisible(false);
                    filterItem.setVisible(false);
                    setActionBarTitle();
                }
                // Document loading sits outside the null check, so it runs even before the menu
                // has been built.
                if (insideArchive) {
                    conversationDetailDocumentFragment.showArchivedFiles();
                } else {
                    conversationDetailDocumentFragment.setupDocuments();
                }
            }
        } else {
            if (addDocumentItem == null || searchItem == null || editDocumentsItem == null || sortDocumentsItem == null) {

            } else {
                addDocumentItem.setVisible(false);
                searchItem.setVisible(true);
                editDocumentsItem.setVisible(false);
                sortDocumentsItem.setVisible(false);
                createTaskItem.setVisible(false);
                manageTopicsItem.setVisible(false);
                // The rename item may have been removed for non-owners in onCreateOptionsMenu,
                // hence the null check.
                if (menu.findItem(R.id.action_edit_topic_name) != null) {
                    menu.findItem(R.id.action_edit_topic_name).setVisible(false);
                }
                leaveItem.setVisible(false);
                closeItem.setVisible(false);

                createTaskItem.setVisible(false);
                filterItem.setVisible(false);
            }
        }
    }

    /**
     * Leaving a tab ends the search on it: the search field closes and searchQuery is unset.
     */
    void clearSearch() {
        // searchItem is null until onCreateOptionsMenu has run.
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        searchQuery = null;
    }

    private void setTabIcon(int tabPosition, int resourceId) {  //tab 0 Activities, tab - 1 Messages, tab - 2 Tasks, tab - 3 Documents
        // getTabAt gives null for a position without a tab, which is skipped.
        TabLayout.Tab tab = binding.tabs.getTabAt(tabPosition);
        if (tab != null) {
            tab.setIcon(resourceId);
        }
    }

    /**
     * Adapter for the topic filter popup: keeps its own list with an "All" entry of sequence 0 in
     * front of the given topics, and colours each row by topic unless another topic is active, in
     * which case the other rows get the neutral show_all colour.
     */
    class TopicAdapter extends ArrayAdapter<Topic> {
        List<Topic> mTopicList;
        int activeSequence;

        public TopicAdapter(final Context context, final int textViewResourceId, List<Topic> topicList, int activeSequence) {
            // The superclass gets no list; getCount and getItem are overridden to read mTopicList
            // instead.
            super(context, textViewResourceId);
            this.activeSequence = activeSequence;
            this.mTopicList = new ArrayList<>();
            Topic t = new Topic();
            t.setSequence(0);
            t.setName(getString(R.string.all));
            mTopicList.add(t);
            mTopicList.addAll(topicList);
        }

        @Override
        public int getCount() {
            return mTopicList.size();
        }

        @Override
        public Topic getItem(int position) {
            return mTopicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; clicks are resolved by position through getItem.
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Context context = getContext();
            if (mTopicList.isEmpty()) {
                return super.getView(position, convertView, parent);
            }
            final Topic t = mTopicList.get(position);
            // Rows set their own click listener, which selects the topic, dismisses the popup
            // field and redraws the list.
            final View.OnClickListener clickListener = v -> {
                setCurrentActiveTopic(t);
                popupWindow.dismiss();
                notifyDataSetChanged();
            };

            TextView textView;
            // Recycled rows keep their TextView in the tag, so findViewById runs only for new
            // rows.
            if (rowView != null) {
                textView = (TextView) rowView.getTag();
            } else {
                rowView = getLayoutInflater().inflate(R.layout.filter_topics_row, parent, false);
                textView = rowView.findViewById(R.id.topic_name);
                rowView.setTag(textView);
            }
            rowView.setOnClickListener(clickListener);

            textView.setText(t.getName());
            ColorStateList colorList;
            // An active sequence of 0 means no filter, so every row shows its own colour;
            // otherwise only the selected topic does. With activeSequence 2, only the topic of
            // sequence 2 is coloured, and the "All" row is coloured only while nothing is
            // filtered.
            if (activeSequence == 0 || activeSequence == t.getSequence()) {
                colorList = ColorGenerator.get(context).getColorStateList(t);
            } else {
                colorList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.show_all));
            }

            ((GradientDrawable) textView.getBackground()).setColor(colorList);
            return rowView;
        }
    }
}
