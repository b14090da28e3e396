/*
 * Shows one conversation's activity feed as a list, with a compose box, reply quoting, topic
 * tagging, file uploads and links to tasks and documents. Data flows from populateMessages or
 * refreshMessages to a findUnifiedView request; ConversationCallback stores the returned view,
 * topics and participants, converts the history off the UI thread, and updateMessagesOnUI rebuilds
 * the adapter on the UI thread. EventBus events either patch topics in the adapter in place or
 * reload, and while the fragment is stopped they set the static refreshMessagesOnResume flag so
 * onResume reloads instead. The topics list is replaced and read under topic_lock and is shared
 * with the host activity, while conversationActivityViewModels is guarded by the fragment's own
 * monitor. The showOnlyMessages flag decides whether an instance serves pager item 1 (messages
 * only) or item 0 (full detail with topics and participants).
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.ChatMessageEvent;
import com.ralnozo.bondle.common.events.LoadParticipant;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.databinding.ActivitiesFragmentBinding;
import com.ralnozo.bondle.document.DocumentNoteActivity;
import com.ralnozo.bondle.document.UploadFileWorker;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.model.AddConversationMessageRequest;
import com.ralnozo.bondle.model.AddParticipantsRequest;
import com.ralnozo.bondle.model.AddParticipantsResponse;
import com.ralnozo.bondle.model.ConversationActivityViewModel;
import com.ralnozo.bondle.model.ConversationHistory;
import com.ralnozo.bondle.model.ConversationView;
import com.ralnozo.bondle.model.CopyMyFileSupportFolderFullyRequest;
import com.ralnozo.bondle.model.EditConversationMessageRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UnifiedMessage;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.UnifiedMessageToConversationViewModelConverter;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.websocket.Event;
import com.google.common.io.ByteStreams;
import com.orhanobut.logger.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own item click, item long click and swipe refresh listener;
 * onActivityCreated attaches all three to the binding's list and refresh layout.
 */
public class ConversationDetailActivitiesFragment extends ListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance shares it. onResume reloads when it is true and then sets it back
     * to true, so a screen launched from here (task, file, participant, settings) sets it to false
     * to skip exactly one reload on return.
     */
    public static boolean refreshMessagesOnResume = true;
    ActivitiesFragmentBinding binding;
    /**
     * Paging cursor from the latest history response; onRefresh sends it to fetch the next page,
     * and null makes onRefresh fall back to a full refreshMessages.
     */
    String currentCursor;
    String conversationId;
    /**
     * Rebuilt on every updateMessagesOnUI call, so event handlers must check it for null before
     * the first load has finished.
     */
    BaseMessageAdapter messageAdapter;
    private List<Participant> participants;
    private ConversationView conversationView;
    private List<Topic> topics;

    /**
     * A string literal used as the monitor for topics; as an interned literal, it is the same
     * object in every instance of this class.
     */
    public final String topic_lock = "topic_lock";
    /**
     * Set from each history response; it starts false, so pull to refresh does nothing until a
     * response reports more messages.
     */
    private boolean hasMore;

    /**
     * Filled from the contact picker result (request code 123) and read by addParticipant.
     */
    private HashSet<String> selectedEmails;
    private String invitationMessage;
    /**
     * Non-null once a topic popup has been created; every WebSocket and chat event then refetches
     * topics and dismisses it so it never shows a stale list.
     */
    private MessageTopicSettingsPopUpWindow topicPopupWindow;
    /**
     * One-shot topic chosen by replying to a message; addMessage prefers it over activeTopic and
     * clears it after use.
     */
    private Topic selectedTopic;
    /**
     * Keeps showAllowAccessPermissionDialog from stacking dialogs; reset by both buttons and by
     * the dismiss listener.
     */
    private boolean allowAccessPermissionDialogOpened = false;
    /**
     * True for the messages-only tab (pager item 1), false for the detail tab (item 0); it is sent
     * as the filter flag on every fetch and picks the adapter type.
     */
    boolean showOnlyMessages = true;
    int currentPage = 0;
    /**
     * Page size sent with each fetch; refreshMessages resets it to 20 along with currentPage.
     */
    int currentPageSize = 20;
    /**
     * Message to jump to after the next rebuild. When updateMessagesOnUI cannot find it, it stays
     * set and onRefresh pages in older history, so each rebuild tries again until it is found.
     */
    String scrollToMessageId;
    private List<ConversationActivityViewModel> conversationActivityViewModels;
    /**
     * Topic filter: its id goes with every fetch and is the default topic for new messages.
     * onCreate fills it with a sequence-0 topic named from R.string.all when nothing else has set
     * it.
     */
    public Topic activeTopic;
    /**
     * When true, a found scrollToMessageId row is also marked selected in the adapter, not just
     * scrolled to.
     */
    boolean highLightSelectedMessage = true;
    /**
     * While true, the next showMessageMenu call opens no screens and shows then dismisses its
     * popup at once; its finally block clears the flag on every exit.
     */
    private boolean displayFakeMenu = true;

    /**
     * Synchronized list with room for 25 topics; setTopics clears and refills this same object.
     */
    public ConversationDetailActivitiesFragment() {
        topics = Collections.synchronizedList(new ArrayList<>(25));
    }

    private String lastWebSocketEventId = "blank";

    /**
     * Writes the flag both to the field and to the arguments bundle, so onCreate can read it back
     * from the arguments when the system recreates the fragment.
     */
    public static ConversationDetailActivitiesFragment getInstance(boolean showOnlyMessages) {
        ConversationDetailActivitiesFragment fragment = new ConversationDetailActivitiesFragment();
        fragment.showOnlyMessages = showOnlyMessages;

        Bundle args = new Bundle();
        args.putBoolean("showOnlyMessages", showOnlyMessages);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Restores showOnlyMessages, copies the conversation id from the host, sets the default topic,
     * and subscribes to EventBus; onDestroy unsubscribes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOnlyMessages = getArguments().getBoolean("showOnlyMessages", true);

        FragmentActivity activity = getActivity();
        isPaused = false;
        // The conversation id is only known when hosted by ConversationDetailActivity; otherwise
        // it stays null and refreshMessages will not fetch.
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity a = (ConversationDetailActivity) activity;
            conversationId = a.conversationId;
        }

        if (activeTopic == null) {
            activeTopic = new Topic();
            activeTopic.setSequence(0);
            activeTopic.setName(getString(R.string.all));
        }
        registerEvent();
    }

    /**
     * EventBus refuses to register the same subscriber twice, so the registration check runs
     * inside a lock that onCreate and onResume both go through.
     */
    void registerEvent() {
        synchronized (this) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    private boolean isPaused;

    /**
     * Restores the per-conversation draft, focuses the input, handles the host's pending
     * navigation action, and reloads unless a launched screen turned the reload off.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerEvent();
        isPaused = false;
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity a = (ConversationDetailActivity) activity;
            conversationId = a.conversationId;
            String pendingAddText = Utils.getPendingText(getActivity(), conversationId);
            // Setting the draft fires the text watcher, which saves it again and sets the send
            // icon to match.
            binding.messageTypingEditText.setText(pendingAddText);
            binding.messageTypingEditText.setSelection(pendingAddText.length());

            // Focus is requested 100 ms later, after layout; binding can be null by then because
            // onDetach clears it.
            new Handler().postDelayed(() -> {
                if (binding != null) {
                    binding.messageTypingEditText.requestFocus();
                }
            }, 100);

            // Each named action switches the pager one second later and clears the action so it
            // runs once; any other value hides the list until updateMessagesOnUI shows it again.
            if (a.action != null) {
                final Handler handler = new Handler(Looper.getMainLooper());
                switch (a.action) {
                    case "ConversationDetailDocuments":
                        handler.postDelayed(() -> {
                            a.action = null;
                            a.setCurrentItem(3);
                        }, 1000);
                        break;
                    case "Tasks":
                        a.action = null;
                        handler.postDelayed(() -> {
                            a.action = null;
                            a.setCurrentItem(2);

                        }, 1000);
                        break;
                    case "ConversationDetailMessage":
                        a.action = null;
                        handler.postDelayed(() -> {
                            a.action = null;
                            a.setCurrentItem(1);
                        }, 1000);
                        break;
                    default:
                        a.action = null;
                        binding.list.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            // displayFakeMenu is raised before loading so the rebuild that follows runs the
            // show-and-dismiss popup once.
            if (refreshMessagesOnResume) {
                displayFakeMenu = true;
                populateMessages();
                requestFocus();
            }
            // Resetting here means a false value skips only one resume.
            refreshMessagesOnResume = true;
        }
    }

    /**
     * Clears binding and conversation state; every async callback below checks binding for null so
     * late responses do nothing once this has run.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        conversationId = null;
        conversationView = null;
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
    }

    /**
     * Pairs with registerEvent; since onResume can register again, this is the only place the
     * subscription ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * isPaused stays true from onStop until onStart or onResume; while it is set, the event
     * handlers record a pending reload instead of rebuilding the list.
     */
    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Re-entry guard so a burst of LoadParticipant events causes at most one participant request
     * at a time; every exit path of the request sets it back to false.
     */
    boolean loadingParticipants = false;

    /**
     * Runs on the main thread. It returns early if a load is running, or if any known
     * participant's user id is contained in the event's participant id. Otherwise it fetches all
     * participants and reloads messages so names and avatars resolve.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadParticipant loadParticipant) {
        synchronized (this) {
            if (loadingParticipants)
                return;
            loadingParticipants = true;
            if (participants != null) {
                for (Participant p : participants) {
                    // The flag is reset before this early return; without that, the guard would
                    // stay set and block every later event.
                    if (loadParticipant.getParticipantId().contains(p.getUserId())) {
                        loadingParticipants = false;
                        return;
                    }
                }
            }
            RetrofitServiceFactory.getConversationService().getAllParticipants(conversationId).enqueue(
                    new Callback<List<Participant>>() {
                        @Override
                        public void onResponse(Call<List<Participant>> call, Response<List<Participant>> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                participants = response.body();
                                refreshMessages();
                            }
                            loadingParticipants = false;
                        }

                        @Override
                        public void onFailure(Call<List<Participant>> call, Throwable throwable) {
                            loadingParticipants = false;
                        }
                    }
            );
        }
    }

    /**
     * Handles server push events for this conversation. Topic events that carry a single item
     * update the adapter in place; anything else reloads the list if this instance's tab is
     * showing, or defers the reload to onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent event) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            String conversationId = event.getConversationId();
            // Events with a null or empty conversation id are not filtered out and fall through to
            // the handling below.
            if (conversationId != null && !conversationId.isEmpty()) {
                if (!conversationId.equalsIgnoreCase(this.conversationId)) {
                    return;
                }
            }

            // Only marks the reload; the checks below still run, and the isPaused branch at the
            // end marks the reload again.
            if (isPaused) {
                refreshMessagesOnResume = true;
            }

            if (event.getEvents() != null && event.getEvents().size() > 0) {
                // Resource-creation pushes are ignored entirely, with no reload.
                if (event.getEvents().get(0).getSubtype() != null && event.getEvents().get(0).getSubtype().contains("Resources Created")) {
                    return;
                }
            }

            ConversationDetailActivity a = (ConversationDetailActivity) activity;

            // Item 0 is the detail tab and item 1 the messages tab; on other pages, or before the
            // first adapter exists, the event is dropped.
            if (messageAdapter != null && (a.getCurrentItem() == 0 || a.getCurrentItem() == 1)) {
                List<Event> events = event.getEvents();
                if (events != null && events.size() == 1) {
                    Event ev = events.get(0);

                    String subType = ev.getSubtype();
                    if (subType != null) {
                        // A known topic is applied to the message in place; an unknown topic first
                        // triggers populateTopics(ev), which refetches and then applies it. When
                        // the topic is known but the event has no message id, flow falls through
                        // to the reload below.
                        if (subType.equalsIgnoreCase("topic_assigned")) {
                            synchronized (this) {
                                Topic t = getTopic(ev.getTopicId());
                                if (isVisible() && t != null) {
                                    if (ev.getId() != null && messageAdapter != null) {
                                        // The list offset is saved before the adapter changes and
                                        // restored only when the adapter reports an update, so the
                                        // user's position is kept.
                                        int scrollX = binding.list.getScrollX();
                                        int scrollY = binding.list.getScrollY();
                                        if (messageAdapter.updateMessageTopic(ev.getId(), t)) {
                                            binding.list.scrollTo(scrollX, scrollY);
                                        }
                                        return;
                                    }
                                } else if (isVisible() && t == null) {
                                    populateTopics(ev);
                                }
                            }
                        } else if (subType.equalsIgnoreCase("topic_unassigned")) {
                            messageAdapter.updateMessageTopic(ev.getId(), null);
                            return;
                        } else if (subType.equalsIgnoreCase("topic_removed")) {
                            messageAdapter.removeTopic(ev.getTopicId());
                            removeTopic(ev.getTopicId());
                            return;
                        } else if (subType.contains("topic_updated")) {
                            populateTopics(ev);
                            return;
                        } else if (subType.contains("topic")) {
                            populateTopics(ev);
                            return;
                        }
                    }
                }

                if (topicPopupWindow != null) {
                    populateTopics();
                    topicPopupWindow.dismiss();
                }

                // An instance reloads only when its own tab is showing: the detail instance on
                // item 0, the messages instance on item 1. For example, a messages-only instance
                // receiving an event while item 0 is shown defers to onResume.
                if (!isPaused) {
                    if (a.getCurrentItem() == 0 && !showOnlyMessages) {
                        refreshMessages();
                    } else if (a.getCurrentItem() == 1 && showOnlyMessages) {
                        refreshMessages();
                    } else {
                        refreshMessagesOnResume = true;
                    }
                } else {
                    refreshMessagesOnResume = true;
                }
            }
        }
    }

    /**
     * Handles local chat events for this conversation. When visible, it first tries an in-place
     * topic update by message id; if that changes nothing, it records the message to scroll to and
     * reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatMessageEvent event) {
        String conversationId = event.conversationId;
        if (conversationId != null && !conversationId.isEmpty()) {
            if (!conversationId.equalsIgnoreCase(this.conversationId)) {
                return;
            }
        }

        // A refetch and dismiss, as in the WebSocket handler, so an open topic popup never keeps a
        // stale list.
        if (topicPopupWindow != null) {
            populateTopics();
            topicPopupWindow.dismiss();
        }

        if (isVisible()) {
            if (event.messageId != null && messageAdapter != null) {
                int scrollX = binding.list.getScrollX();
                int scrollY = binding.list.getScrollY();
                if (messageAdapter.updateTopic(event.messageId, event.topic)) {
                    binding.list.scrollTo(scrollX, scrollY);
                    return;
                }
            }

            // The id set here is consumed by updateMessagesOnUI after the reload; a null id means
            // no jump.
            scrollToMessageId = event.messageId;
            refreshMessages();

        } else {
            refreshMessagesOnResume = true;
        }
    }

    /*
     * Update topics and update message topic if necessary
     */
    public void populateTopics(Event event) {
        // Refetches the topic list, then, when the event's topic is known and the fragment is
        // visible, pushes it to every adapter row with that topic id and, if the event names a
        // message, to that message too. Failures are ignored.
        RetrofitServiceFactory.getConversationService().listTopics(conversationId).enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                if (response.isSuccessful()) {
                    setTopics(response.body());

                    String topicId = event.getTopicId();
                    Topic t = getTopic(topicId);
                    if (isVisible() && t != null) {
                        if (event.getTopicId() != null && messageAdapter != null) {
                            int scrollX = binding.list.getScrollX();
                            int scrollY = binding.list.getScrollY();
                            boolean updated = messageAdapter.updateTopic(event.getTopicId(), t);
                            if (event.getId() != null) {
                                messageAdapter.updateMessageTopic(event.getId(), t);
                            }
                            if (updated) {
                                binding.list.scrollTo(scrollX, scrollY);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
            }
        });
    }

    /**
     * Update topics without update message topic
     */
    public void populateTopics() {
        // Refetches and stores the topic list only; adapter rows keep their current topics.
        // Network failures are ignored.
        RetrofitServiceFactory.getConversationService().listTopics(conversationId).enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                if (response.isSuccessful()) {
                    setTopics(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
            }
        });
    }

    /**
     * Clears and refills the list under topic_lock, then sorts it by Topic's natural order. A null
     * body leaves the list empty and does not touch the activity; otherwise the activity receives
     * this same list object, so both see later changes.
     */
    private void setTopics(List<Topic> response) {
        synchronized (topic_lock) {
            topics.clear();

            if (response != null) {
                topics.addAll(response);
                Collections.sort(topics);

                FragmentActivity activity = getActivity();
                if (activity instanceof ConversationDetailActivity) {
                    ConversationDetailActivity a = (ConversationDetailActivity) activity;
                    a.topics = topics;
                }
            }
        }
    }

    /**
     * Removes the topic from the fragment's list and, if the host has one, from the activity's
     * list, both under topic_lock.
     */
    void removeTopic(String topicId) {
        synchronized (topic_lock) {
            removeFirstWithId(topics, topicId);

            FragmentActivity activity = getActivity();
            if (activity instanceof ConversationDetailActivity) {
                ConversationDetailActivity a = (ConversationDetailActivity) activity;
                if (a.topics != null) {
                    removeFirstWithId(a.topics, topicId);
                }
            }
        }
    }

    /** Removes the first topic whose id matches, ignoring case. */
    private static void removeFirstWithId(List<Topic> list, String topicId) {
        // Stops at the first match; a null topicId matches nothing, since equalsIgnoreCase returns
        // false for null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equalsIgnoreCase(topicId)) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Always requests the first page (null cursor) with the active topic filter. The messages
     * instance loads only on pager item 1 and only after the activity has participants, or else
     * asks the activity to load them. The detail instance loads only on item 0.
     */
    void populateMessages() {
        ConversationDetailActivity a = ((ConversationDetailActivity) getActivity());

        if (a != null) {
            if (showOnlyMessages) {
                if (isAdded() && a.getCurrentItem() == 1) {
                    // Loading participants first lets the converter resolve message authors; the
                    // call to loadParticipants(true) is the path that leads to a later reload.
                    if (a.participants != null && a.participants.size() != 0) {
                        RetrofitServiceFactory.getConversationService().findUnifiedView(conversationId, null, (activeTopic != null) ? activeTopic.getId() : null, currentPageSize, showOnlyMessages).enqueue(new ConversationCallback());
                    } else {
                        a.loadParticipants(true);
                    }
                }
            } else if (isAdded() && a.getCurrentItem() == 0) {
                RetrofitServiceFactory.getConversationService().findUnifiedView(conversationId, null, (activeTopic != null) ? activeTopic.getId() : null, currentPageSize, showOnlyMessages).enqueue(new ConversationCallback());
            }
        } else {
            if (isAdded()) {
                RetrofitServiceFactory.getConversationService().findUnifiedView(conversationId, null, (activeTopic != null) ? activeTopic.getId() : null, currentPageSize, showOnlyMessages).enqueue(new ConversationCallback());
            }
        }
    }

    /**
     * Converts a full first-page batch into a new model list, skipping rows the converter returns
     * null for and rows equal to ones already added. It then rebuilds the UI with the model count
     * as the target row. For example, 20 messages with 2 duplicates give 18 models and target row
     * 18.
     */
    private void convertToConversationActivityViewModels(List<UnifiedMessage> messages) {
        if (BondleApp.SELECTED_CONVERSATION == null)
            return;

        // Once the fragment is leaving, getContext() is null and the converter could not resolve
        // resources, so conversion stops here.
        if (isDetached() || isRemoving() || getContext() == null)
            return;

        // A new list object replaces the old one, and the adapter built next receives it; older
        // adapters keep the previous list.
        conversationActivityViewModels = Collections.synchronizedList(new ArrayList<>());
        synchronized (this) {
            for (UnifiedMessage similarConversationViewModel : messages) {
                ConversationActivityViewModel m = convertUnifiedMessage(similarConversationViewModel);
                if (m != null) {
                    if (!conversationActivityViewModels.contains(m)) {
                        conversationActivityViewModels.add(m);
                    }
                }
            }
            updateMessagesOnUI(conversationActivityViewModels.size());
        }
    }

    /**
     * Posts the rebuild to the UI thread, because callers run on background threads. It removes
     * nulls, sorts the models, creates a new adapter of the type that matches showOnlyMessages,
     * sets it on the list, and then positions and highlights the target row.
     */
    private void updateMessagesOnUI(int position) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(() -> {
            // Both are required; conversationView is only set by ConversationCallback and cleared
            // in onDetach.
            if (conversationView == null || conversationActivityViewModels == null)
                return;

            synchronized (this) {
                conversationActivityViewModels.removeAll(Collections.singleton(null));
                Collections.sort(conversationActivityViewModels);
            }

            // Only owners may open the contact picker; its result returns to onActivityResult
            // under request code 123, with the shared selection reset first.
            View.OnClickListener addParticipantsOnClickListener = view -> {
                if (Utils.isOwner(BondleApp.USER)) {
                    Intent intent = new Intent(getContext(), ListContactsActivity.class);
                    intent.putExtra("createConversationOrigin", false);
                    BondleApp.selectedContacts = Collections.emptyList();
                    startActivityForResult(intent, 123);
                } else {
                    Toast.makeText(getContext(), getString(R.string.invite_not_owner_warning), Toast.LENGTH_SHORT).show();
                }
            };

            // Colors the topic bar above the input to match the selected message. showTopBar stays
            // true once set, so later selections only recolor it and do not clear its text or hide
            // it again.
            BaseMessageAdapter.MessageSelectedListener messageSelectedListener = new ConversationDetailActivitiesFragment$4(ConversationDetailActivitiesFragment.this) {
                private boolean showTopBar = false;

                @Override
                public void onMessageSelected(String topicId, int startIndex, int endIndex) {
                    // The messages-only tab never shows the topic bar.
                    if (showOnlyMessages) {
                        return;
                    }
                    if (binding != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // Adapters that support topics color the bar by the message's topic;
                            // other adapters show the creator label of the list's selected row
                            // instead.
                            if (messageAdapter.supportMessageTopic()) {
                                if (topicId != null) {
                                    Topic t = getTopic(topicId);
                                    if (t != null) {
                                        ColorStateList color = ColorGenerator.get(getContext()).getColorStateList(t);
                                        Drawable background = binding.topic.getBackground();
                                        if (!showTopBar) binding.topic.setText("");
                                        if (background instanceof GradientDrawable) {
                                            GradientDrawable gradientDrawable = (GradientDrawable) background;
                                            gradientDrawable.setColor(color);
                                        }
                                        binding.topic.setVisibility(View.VISIBLE);
                                        showTopBar = true;
                                    } else if (!showTopBar) {
                                        binding.topic.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                long currentId = ConversationDetailActivitiesFragment.this.binding.list.getSelectedItemId();
                                // With no selected row, the list reports -1, the same value as
                                // INVALID_POSITION, so the bar is hidden.
                                if (currentId == AdapterView.INVALID_POSITION) {
                                    binding.topic.setVisibility(View.GONE);
                                } else {
                                    Object selectedItem = ConversationDetailActivitiesFragment.this.binding.list.getSelectedItem();
                                    if (selectedItem instanceof ConversationActivityViewModel) {
                                        ConversationActivityViewModel m = (ConversationActivityViewModel) selectedItem;
                                        if (!showTopBar) {
                                            binding.topic.setText(m.getCreatedByLabel());
                                        }
                                        binding.topic.setVisibility(View.VISIBLE);
                                        showTopBar = true;
                                    } else if (!showTopBar) {
                                        binding.topic.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            };

            // The detail adapter also needs the open state and ownership of the conversation, plus
            // handlers for adding participants and sharing a document.
            if (showOnlyMessages) {
                messageAdapter = new MessageAdapter(activity, conversationActivityViewModels, messageSelectedListener);
            } else {
                messageAdapter = new DetailMessageAdapter(
                        conversationActivityViewModels, BondleApp.SELECTED_CONVERSATION.getOpen(),
                        Utils.isOwner(BondleApp.USER),
                        addParticipantsOnClickListener,
                        v -> shareDocument(),
                        messageSelectedListener
                );
            }
            setListAdapter(messageAdapter);
            int selectedPosition = position;
            boolean select = false;
            // If the target message is not loaded, onRefresh pages in older history and rebuilds,
            // and this check runs again. If it is found, the target is cleared and its row is
            // scrolled to and, with highlighting on, selected.
            if (scrollToMessageId != null) {
                int messagePosition = messageAdapter.getMessagePosition(scrollToMessageId);
                if (messagePosition == AdapterView.INVALID_POSITION) {
                    onRefresh();
                } else {
                    scrollToMessageId = null;
                    selectedPosition = messagePosition;
                    if (highLightSelectedMessage) {
                        select = true;
                    }
                }
            }
            binding.list.setFastScrollEnabled(true);
            // Lists of four rows or fewer are not scrolled, so short conversations keep their
            // natural position.
            if (binding.list.getCount() > 4) {
                binding.list.setSelection(selectedPosition);
                binding.list.smoothScrollToPosition(selectedPosition);
            }
            if (select) {
                messageAdapter.setSelection(selectedPosition);
            }
            binding.list.setVisibility(View.VISIBLE);
            // Runs showMessageMenu on row 0, which shows and immediately dismisses a popup and
            // then clears displayFakeMenu.
            if (displayFakeMenu) {
                showMessageMenu(binding.list, binding.list, 0);
            }
        });
    }

    /**
     * Looks up the participant by user id; with no break, the last match wins. It opens the detail
     * screen with the name, falling back to the email when the full name is empty, and skips the
     * reload on return.
     */
    final void openParticipantDetail(String userId) {
        if (userId == null) return;

        Participant p = null;
        for (int i = 0; i < participants.size(); i++) {
            if (userId.contentEquals(participants.get(i).getUserId())) {
                p = participants.get(i);
            }
        }
        if (p != null) {
            String fullName = Utils.getFullNameFromFirstLast(p.getFirstName(), p.getLastName());
            String email = p.getEmailAddress();
            if (TextUtils.isEmpty(fullName)) {
                fullName = email;
            }
            Intent detailIntent = new Intent(getContext(), ParticipantDetailActivity.class);
            detailIntent.putExtra("email", p.getEmailAddress());
            detailIntent.putExtra("displayName", fullName);
            detailIntent.putExtra("avatar", p.getAvatar());
            detailIntent.putExtra("owner", p.isOwner());
            detailIntent.putExtra("conversationId", conversationId);
            detailIntent.putExtra("participantId", p.getUserId());
            if (BondleApp.USER != null) {
                detailIntent.putExtra("isCurrentUserOwner", Utils.isOwner(BondleApp.USER.getId().toString()));
            }
            detailIntent.putExtra("accepted", p.getAccepted());
            startActivity(detailIntent);
            refreshMessagesOnResume = false;
        }
    }

    /**
     * Keeps only "message" and "message_edit" rows, using the type when the subtype is null.
     * Removals are collected first and applied afterwards because removing during a for-each would
     * throw ConcurrentModificationException. For example, subtypes message, task_create, null with
     * type message leave two rows.
     */
    private void filter(List<UnifiedMessage> messages) {
        List<UnifiedMessage> toRemove = new ArrayList<>();
        for (UnifiedMessage message : messages) {
            String subType = message.getSubtype();
            if (subType == null) {
                subType = message.getType();
            }
            if (!subType.equalsIgnoreCase("message_edit") && !subType.equalsIgnoreCase("message")) {
                toRemove.add(message);
            }
        }
        messages.removeAll(toRemove);
    }

    /**
     * Wires list listeners. Normal transcript mode auto-scrolls on new data only when the last row
     * is already visible. Focusing the input scrolls to the end after 100 ms so the newest message
     * sits above the keyboard.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.list.setOnItemClickListener(this);
        binding.list.setOnItemLongClickListener(this);
        binding.list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        binding.list.setScrollingCacheEnabled(false);
        binding.messageTypingEditText.setOnFocusChangeListener((v, hasFocus) -> binding.list.postDelayed(() -> {
            if (binding != null) {
                binding.list.setSelection(binding.list.getCount());
                binding.list.smoothScrollToPosition(binding.list.getCount());
            }
        }, 100));
        binding.swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Inflates the binding and attaches a watcher that saves the draft per conversation and
     * switches the send icon.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ActivitiesFragmentBinding.inflate(inflater, container, false);

        binding.messageTypingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text saves an empty draft and shows the disabled icon. Text with only
                // whitespace, such as "  ", shows the disabled icon without saving, so the
                // previous draft stays stored.
                if (s == null || s.length() <= 0) {
                    Utils.savePendingText(getContext(), conversationId, "");
                } else {
                    if (!s.toString().trim().isEmpty()) {
                        binding.addMessageButton.setImageResource(R.drawable.ic_send);
                        Utils.savePendingText(getContext(), conversationId, s.toString());
                        return;
                    }
                }
                binding.addMessageButton.setImageResource(R.drawable.ic_send_disabled);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return binding.getRoot();
    }

    /**
     * Shows the input row only for open conversations, hides the plus button on the messages tab,
     * and binds the three buttons.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (BondleApp.SELECTED_CONVERSATION != null) {
            if (BondleApp.SELECTED_CONVERSATION.getOpen()) {
                binding.inputGroup.setVisibility(View.VISIBLE);
            } else {
                binding.inputGroup.setVisibility(View.GONE);
            }
        }

        if (showOnlyMessages) {
            binding.addMore.setVisibility(View.GONE);
        }

        binding.addMore.setOnClickListener(this::addMore);
        binding.addMessageButton.setOnClickListener(this::addMessage);
        binding.closeQuoteButton.setOnClickListener(this::closeQuote);
    }

    /**
     * Hides the keyboard, then offers a copy menu whose clip depends on the subtype: file names,
     * note comments, task names, or the message text by default. Returning true consumes the long
     * press so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (binding.messageTypingEditText.hasFocus()) {
            binding.messageTypingEditText.clearFocus();
            if (activity != null) {
                Utils.hideKeyboard(view, activity);
            }
        }
        Object object = parent.getItemAtPosition(position);
        if (object instanceof UnifiedMessage && activity != null) {
            UnifiedMessage message = (UnifiedMessage) object;
            PopupMenu popupMenu = new PopupMenu(activity, view);
            Menu menu = popupMenu.getMenu();
            popupMenu.getMenuInflater().inflate(R.menu.copy_menu, menu);
            popupMenu.setOnMenuItemClickListener(item -> {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("message", message.getText());
                String subType = message.getSubtype();
                // "message_edit" and empty subtypes keep the plain text clip; unknown subtypes
                // also fall back to the text.
                if (!TextUtils.isEmpty(subType) && !subType.equals("message_edit")) {
                    switch (subType) {
                        case "file_share":
                        case "file_version":
                            clip = ClipData.newPlainText("document name", message.getFileName());
                            break;
                        case "file_comment":
                        case "file_comment_update":
                            clip = ClipData.newPlainText("document note", message.getComment());
                            break;
                        case "task_create":
                        case "task_open":
                        case "task_reopen":
                        case "task_complete":
                        case "task_edit":
                            clip = ClipData.newPlainText("task name", message.getTaskName());
                            break;
                        case "task_comment":
                        case "task_comment_update":
                            clip = ClipData.newPlainText("task note", message.getComment());
                            break;
                    }
                }
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                return false;
            });
            popupMenu.show();
        }
        return true;
    }

    /**
     * Open conversations get the message menu. Closed ones have no input, so tapping a task or
     * file row opens it directly, and other rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (BondleApp.SELECTED_CONVERSATION == null) {
            return;
        }
        if (BondleApp.SELECTED_CONVERSATION.getOpen()) {
            showMessageMenu(parent, view, position);
        } else {
            Object object = parent.getItemAtPosition(position);
            if (object instanceof UnifiedMessage) {
                UnifiedMessage message = (UnifiedMessage) object;
                String subType = message.getSubtype();
                if (!TextUtils.isEmpty(subType)) {
                    switch (subType) {
                        case "task_edit":
                        case "task_open":
                        case "task_create":
                        case "task_reopen":
                        case "task_complete":
                            viewTaskDetail(message.getTask());
                            break;
                        case "file_share":
                        case "file_version":
                            viewFileDetail(message.getFile());
                            break;
                        case "file_comment":
                        case "file_comment_update":
                            viewFileNotes(message.getId(), message.getFileId(), message.getFileName(), true);
                            break;
                        case "task_comment_update":
                        case "task_comment":
                            viewTaskNotes(message.getTaskId(), message.getTaskName());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void requestFocus() {
        binding.messageTypingEditText.requestFocus();
    }

    /**
     * The system document picker returns under request code 1234, which onActivityResult routes to
     * the copy or upload path.
     */
    private void shareDocument() {
        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, 1234);
    }

    /**
     * Requires the task subscription feature; with a message, its text becomes the proposed task
     * name. Without the feature, the host shows the plan dialog instead.
     */
    private void createTask(UnifiedMessage message) {
        FragmentActivity activity = getActivity();
        if (Utils.hasTaskSubscriptionFeature()) {
            Intent intent = new Intent(activity, CreateTaskActivity.class);
            if (message != null) {
                intent.putExtra("taskNameKey", message.getText());
            }
            startActivity(intent);
            refreshMessagesOnResume = false;
        } else if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity a = (ConversationDetailActivity) activity;
            a.showSubscriptionPlanDialog();
        }
    }

    /**
     * Publishes the file through BondleApp.VIEWING_FILE as well as the extras, and suppresses the
     * reload on return.
     */
    private void viewFileDetail(File file) {
        BondleApp.VIEWING_FILE = file;

        Intent fileDetailIntent = new Intent(getActivity(), ViewDocumentActivity.class);
        fileDetailIntent.putExtra("document_revision", file.getRevision().longValue());
        fileDetailIntent.putExtra("document_id", file.getId());
        fileDetailIntent.putExtra("document_revision", file.getRevision().longValue());
        fileDetailIntent.putExtra("folderId", file.getParentId());
        fileDetailIntent.putExtra("name", file.getName());
        fileDetailIntent.putExtra("conversation_id", conversationId);
        fileDetailIntent.putExtra("archive", file.isArchive());
        startActivity(fileDetailIntent);
        refreshMessagesOnResume = false;
    }

    /**
     * A non-cancelable dialog that can send the user to this app's system settings page; the flag
     * blocks a second copy until any button or dismissal resets it.
     */
    private void showAllowAccessPermissionDialog() {
        final Activity activity = getActivity();
        if (!allowAccessPermissionDialogOpened && activity != null) {
            allowAccessPermissionDialogOpened = true;
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_storage_access_permission))
                    .setMessage(getString(R.string.no_storage_access_permission_description))
                    .setPositiveButton(getString(R.string.open_settings), (dialog, which) -> {
                        dialog.dismiss();
                        allowAccessPermissionDialogOpened = false;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        refreshMessagesOnResume = false;
                    }).setNegativeButton(getString(R.string.back), (dialog, which) -> {
                dialog.dismiss();
                allowAccessPermissionDialogOpened = false;
            }).setCancelable(false).setOnDismissListener(dialog -> allowAccessPermissionDialogOpened = false)
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
    }

    /**
     * Opens the document notes screen focused on the given comment; it bails out when the view or
     * context is already gone.
     */
    private void viewFileNotes(String messageId, String fileId, String fileName, boolean archive) {
        if (binding == null || isDetached() || isRemoving() || getContext() == null)
            return;
        Intent notesIntent = new Intent(getContext(), DocumentNoteActivity.class);
        notesIntent.putExtra("document_id", fileId);
        notesIntent.putExtra("name", fileName);
        notesIntent.putExtra("archive", archive);
        notesIntent.putExtra("comment_id", messageId);
        startActivity(notesIntent);
        refreshMessagesOnResume = false;
    }

    /**
     * Delegates to the id and title variant; a null task does nothing.
     */
    private void viewTaskDetail(Task t) {
        if (t != null) {
            viewTaskDetail(t.getId().toString(), t.getTitle());
        }
    }

    /**
     * Fetches the task before navigating; TaskCallback stores it in BondleApp.SELECTED_TASK and
     * starts the prepared intent only on success.
     */
    private void viewTaskDetail(String taskId, String taskTitle) {
        if (taskId == null || taskTitle == null)
            return;
        Intent intent = new Intent(getContext(), ViewTaskActivity.class);
        intent.putExtra("taskIdKey", taskId);
        intent.putExtra("taskNameKey", taskTitle);
        RetrofitServiceFactory.getConversationService().findTaskById(conversationId, taskId).enqueue(new TaskCallback(intent));
    }

    /**
     * Same fetch-then-open flow, aimed at the task notes screen.
     */
    private void viewTaskNotes(String taskId, String taskName) {
        Intent notesIntent = new Intent(getActivity(), TaskNoteActivity.class);
        notesIntent.putExtra("taskIdKey", taskId);
        notesIntent.putExtra("taskNameKey", taskName);
        RetrofitServiceFactory.getConversationService().findTaskById(conversationId, taskId).enqueue(new TaskCallback(notesIntent));
    }

    /**
     * Code 123 with OK reads the picked emails and invitation text and invites them. Code 1234
     * falls through to file handling. Any other code returns at once. A cancelled 123 also reaches
     * the result check below and does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1234:
                break;
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    String[] result = data.getStringArrayExtra("selectedEmails");
                    if (result != null) {
                        selectedEmails = new HashSet<>(Arrays.asList(result));
                    }
                    invitationMessage = data.getStringExtra("inviteMessage");
                    addParticipant();
                    return;
                }
                break;
            default:
                return;
        }

        if (resultCode == Activity.RESULT_OK) {
            final Uri[] uri = {null};
            if (data != null) {
                // Handling runs one second later on the main thread. URIs from that documents
                // provider are copied on the server; every other URI is read locally and uploaded.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    uri[0] = data.getData();
                    if ("com.ralnozo.bondle.providers.documents".equals(uri[0].getAuthority())) {
                        try {
                            copyFileToConversation(uri[0]);
                        } catch (Exception e) {
                            showError(getString(R.string.exception_when_copying_file) + e.getMessage());
                        }
                    } else {
                        try {
                            uploadFile(uri[0]);
                        } catch (IOException e) {
                            showError(getString(R.string.exception_when_uploading_file) + e.getMessage());
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Looks up a file with the same name in the conversation. If none exists, it copies right
     * away. If one exists and the current user created it, a yes/no dialog asks before copying. A
     * different creator gets an error. The copy source is BondleApp.SELECTED_FILE, not the URI
     * itself.
     */
    private void copyFileToConversation(Uri uri) {
        Activity activity = getActivity();
        if (activity != null) {
            ContentResolver resolver = activity.getContentResolver();
            String name = Utils.queryFileNameFromUri(resolver, uri);

            binding.progressBar.setVisibility(View.VISIBLE);
            RetrofitServiceFactory.getFileService().findByName(conversationId, name, null).enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    try {
                        if (!response.isSuccessful()) {
                            ResponseBody responseBody = response.errorBody();
                            if (responseBody != null) {
                                showError(getString(R.string.exception_when_uploading_file) + Utils.getErrorMessage(responseBody.string()));
                            }
                            // Every branch that ends without starting a copy hides the progress
                            // bar again.
                            binding.progressBar.setVisibility(View.GONE);
                        } else {
                            FileDetails file = response.body();
                            if (file != null) {
                                if (file.getCreator().getId().equals(BondleApp.USER.getId())) {
                                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                //Yes button clicked
                                                CopyMyFileSupportFolderFullyRequest copyMyFileSupportFolderFullyRequest = new CopyMyFileSupportFolderFullyRequest(conversationId, BondleApp.SELECTED_FILE, null);
                                                // The same request is built on both paths; copyFile
                                                // then asks for an optional comment before sending
                                                // it.
                                                copyFile(name, copyMyFileSupportFolderFullyRequest);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //No button clicked
                                                binding.progressBar.setVisibility(View.GONE);
                                                break;
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(getString(R.string.file_with_same_name_already_exists)).setPositiveButton(R.string.yes, dialogClickListener)
                                            .setNegativeButton(R.string.no, dialogClickListener).show();
                                } else {
                                    showError(getString(R.string.document_different_owner));
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                CopyMyFileSupportFolderFullyRequest copyMyFileSupportFolderFullyRequest = new CopyMyFileSupportFolderFullyRequest(conversationId, BondleApp.SELECTED_FILE, null);
                                copyFile(name, copyMyFileSupportFolderFullyRequest);
                            }
                        }
                    } catch (IOException e) {
                        showError(getString(R.string.exception_when_uploading_file) + e.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {
                    if (binding != null && !isDetached() && !isRemoving()) {
                        showError(getString(R.string.failure_when_check_file_exists) + t.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Asks for an optional comment, then requests the server-side copy. On success it parses the
     * body as FileDetails and shows either a fixed message, when the creator equals the current
     * user, or the file name. It then reloads messages.
     */
    private void copyFile(String name, CopyMyFileSupportFolderFullyRequest request) {
        Context context = getContext();
        if (context != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(getString(R.string.copy) + ": " + name);

            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.input_dialog, null);
            alert.setView(alertLayout);
            EditText edittext = alertLayout.findViewById(R.id.edittext);
            edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", context));
            edittext.setHint(R.string.add_comment_to_file);
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            edittext.requestFocus();

            alert.setPositiveButton(R.string.upload, (dialog, whichButton) -> {
                Utils.hideKeyboard(edittext, context);
                String comment = edittext.getText().toString();
                if (!TextUtils.isEmpty(comment)) {
                    // A blank comment leaves the request's comment as the constructor set it.
                    request.setComment(comment);
                }

                binding.progressBar.setVisibility(View.VISIBLE);
                RetrofitServiceFactory.getMyDocumentsService().copyFileToConversationSupportFolderFully(request).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (binding != null && !isDetached() && !isRemoving()) {
                            if (response.isSuccessful()) {
                                FileDetails fileDetails = Utils.GSON_WITH_DATE_AS_LONG.fromJson(response.body().charStream(), FileDetails.class);
                                String copyMessage = fileDetails.getCreator() != null && fileDetails.getCreator().equals(BondleApp.USER)
                                        ? context.getString(R.string.document_uploaded_to_bondle_me_space) : name;
                                Toast.makeText(context, getString(R.string.file_uploaded_successfully, copyMessage), Toast.LENGTH_LONG).show();
                                refreshMessages();
                            } else {
                                showError(getString(R.string.exception_when_uploading_file));
                            }
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (binding != null && !isDetached() && !isRemoving()) {
                            showError(getString(R.string.failure_when_uploading_file) + t.getMessage());
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            });

            alert.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                dialog.cancel();
                Utils.hideKeyboard(edittext, getContext());
                binding.progressBar.setVisibility(View.GONE);
            });
            alert.create().show();
            Utils.showKeyboard(context);
        }
    }

    /**
     * Reads the picked file fully into memory, rejecting it before and after reading if it is too
     * large. It then asks for a note and, on Upload, checks whether a same-named file exists so
     * the worker can send a new version instead of a new file.
     */
    private void uploadFile(Uri uri) throws IOException {
        Activity activity = getActivity();

        if (activity != null) {
            ContentResolver resolver = activity.getContentResolver();
            // A size the provider declares is checked first; the whole file is then read into
            // memory before the size check below.
            if (Utils.doesDeclaredSizeExeedFileSizeLimit(resolver, uri)) {
                // Rejection here avoids reading the bytes at all.
                showFileExeedsSizeLimitDialog(Utils.queryFileNameFromUri(resolver, uri));
                return;
            }
            byte[] contents = new byte[0];
            try (InputStream is = resolver.openInputStream(uri)) {
                contents = ByteStreams.toByteArray(is);
            }
            String name = Utils.queryFileNameFromUri(resolver, uri);

            // The body's content length equals the byte count read, so this check also catches
            // providers that declared no size or a wrong one.
            if (Utils.doesExeedFileSizeLimit(RequestBody.create(contents, Utils.getMediaType(name)).contentLength())) {
                showFileExeedsSizeLimitDialog(name);
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity).setCancelable(false);
            alert.setTitle(getString(R.string.upload) + ": " + name);

            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.input_dialog, null);
            alert.setView(alertLayout);
            EditText edittext = alertLayout.findViewById(R.id.edittext);
            edittext.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", getContext()));
            edittext.setHint(getString(R.string.add_comment_to_file));
            Utils.makeEditTextMultiLine(edittext);
            alert.setCancelable(false);
            // The byte array is captured before the dialog so the upload sends exactly what passed
            // the size check.
            final byte[] data = contents;
            alert.setPositiveButton(getString(R.string.upload), (dialog, whichButton) -> {
                String note = edittext.getText().toString();
                RetrofitServiceFactory.getFileService().findByName(conversationId, name, null).enqueue(new Callback<FileDetails>() {
                    @Override
                    public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                        boolean isUpdated = false;
                        // Only a successful response with a body marks an update; an error
                        // response is treated as a new file, while a network failure shows an
                        // error and uploads nothing.
                        if (response.isSuccessful()) {
                            FileDetails fileDetails = response.body();
                            if (fileDetails != null) {
                                isUpdated = true;
                            }
                        }

                        sendUploadRequest(isUpdated, name, note, data, activity);
                    }

                    @Override
                    public void onFailure(Call<FileDetails> call, Throwable t) {
                        if (binding != null && !isDetached() && !isRemoving()) {
                            showError(getString(R.string.failure_when_check_file_exists) + t.getMessage());
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }).setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.cancel());
            alert.create().show();
        }
    }

    /**
     * Shows the size-limit alert with the file name formatted into the title; the show listener
     * centers the title and allows it to wrap.
     */
    private void showFileExeedsSizeLimitDialog(String name) {
        if (getContext() != null) {
            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText(String.format(getString(R.string.file_exeeds_max_size_title), name))
                    .setContentText(getString(R.string.file_exeeds_max_size))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
            dialog.setOnShowListener(sweetAlertDialog -> {
                TextView title = ((SweetAlertDialog) sweetAlertDialog).findViewById(R.id.title_text);
                title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                title.setSingleLine(false);
            });
            dialog.show();
        }
    }


    /**
     * Uploads through WorkManager instead of a direct call. Work input Data is capped at about 10
     * KB, so the bytes go to a cache file and only its path is passed. The worker's final state
     * updates the progress bar and the list.
     */
    final void sendUploadRequest(boolean isUpdated, String name, String note, byte[] contents, final Activity activity) {
        if (binding != null) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }

        Data.Builder builder = new Data.Builder();
        // Only the last path segment is kept, so "a/b.pdf" becomes "b.pdf" and the temp file is
        // "<millis>b.pdf"; a null name gives the suffix "null".
        String localName = name != null ? new java.io.File(name).getName() : null;
        java.io.File tmpDownloadFile = new java.io.File(activity.getExternalCacheDir(), System.currentTimeMillis() + localName);
        try (FileOutputStream fos = new FileOutputStream(tmpDownloadFile)) {
            fos.write(contents);
            fos.close();
            builder.putString("fileDataPath", tmpDownloadFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        builder.putBoolean("isUpdated", isUpdated);
        builder.putString("fileNameConstant", name);
        builder.putString("comment", note);
        builder.putString("conversationId", conversationId);
        builder.putString("folderId", null);
        builder.putBoolean("isAnnotated", false);

        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadFileWorker.class)
                .setInputData(builder.build())
                .build();

        WorkManager
                .getInstance(activity)
                .enqueue(uploadWorkRequest);

        // The observer is tied to this fragment's lifecycle. SUCCEEDED shows a toast and reloads;
        // FAILED shows the worker's "error" output; other states keep the progress bar showing.
        WorkManager
                .getInstance(activity)
                .getWorkInfoByIdLiveData(uploadWorkRequest.getId())
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(@Nullable WorkInfo workInfo) {
                        if (binding != null && !isDetached() && !isRemoving()) {
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                binding.progressBar.setVisibility(View.GONE);
                                Toast.makeText(activity, getString(R.string.file_uploaded_successfully, name), Toast.LENGTH_LONG).show();
                                refreshMessages();
                            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                binding.progressBar.setVisibility(View.GONE);
                                Data data = workInfo.getOutputData();
                                String errorMessage = data.getString("error");
                                showError(getString(R.string.exception_when_uploading_file) + errorMessage);
                                binding.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Invites the picked emails with the optional message. A success with duplicates lists them in
     * a toast, otherwise it confirms and reloads. A failure with no readable list of unknown users
     * shows the owner-only error; otherwise it names the unknown users.
     */
    private void addParticipant() {
        Context context = getContext();
        if (!selectedEmails.isEmpty()) {
            AddParticipantsRequest request = new AddParticipantsRequest();
            request.setEmailAddresses(selectedEmails);
            request.setInvitationMessage(invitationMessage);
            RetrofitServiceFactory.getConversationService().addAllParticipants(conversationId, request).enqueue(
                    new Callback<AddParticipantsResponse>() {
                        @Override
                        public void onResponse(Call<AddParticipantsResponse> call, Response<AddParticipantsResponse> response) {
                            // The error body is parsed once, before branching, and is closed by
                            // readAddParticipantsError.
                            AddParticipantsResponse errorResponse = response.isSuccessful() ? null : readAddParticipantsError(response);
                            if (response.isSuccessful()) {
                                AddParticipantsResponse addParticipantsResponse = response.body();
                                Set<String> duplicateUsers = new HashSet<>();
                                if (addParticipantsResponse != null) {
                                    Set<Participant> participants = addParticipantsResponse.getDuplicateParticipants();
                                    for (Participant participant : participants) {
                                        duplicateUsers.add(participant.getEmailAddress());
                                    }
                                }
                                if (!duplicateUsers.isEmpty()) {
                                    Toast.makeText(context, getString(R.string.user_already_joined) + duplicateUsers, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, R.string.participants_added_successfully, Toast.LENGTH_LONG).show();
                                }
                                refreshMessages();
                            } else if (errorResponse == null || errorResponse.getNotFoundUsers() == null || errorResponse.getNotFoundUsers().isEmpty()) {
                                showError(getString(R.string.only_owner_can_invite));
                            } else {
                                // The count picks the plural or singular wording; two users ann
                                // and bob become "ann, bob" followed by the plural string.
                                if (errorResponse.getNotFoundUsers().size() > 1) {
                                    String users = TextUtils.join(", ", errorResponse.getNotFoundUsers());
                                    showError(users + getString(R.string.don_not_exist_on_bondle));
                                } else {
                                    String user = TextUtils.join(", ", errorResponse.getNotFoundUsers());
                                    showError(user + getString(R.string.does_not_exist_in_Bondle));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AddParticipantsResponse> call, Throwable t) {
                            if (binding != null && !isDetached() && !isRemoving()) {
                                showError(getString(R.string.failure_when_Adding_participants) + t.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * try-with-resources closes the error body; runtime failures during parsing, such as malformed
     * JSON, return null, as a missing body does.
     */
    private AddParticipantsResponse readAddParticipantsError(Response<?> response) {
        try (ResponseBody errorBody = response.errorBody()) {
            return errorBody == null ? null : Utils.GSON_WITH_DATE_AS_LONG.fromJson(errorBody.charStream(), AddParticipantsResponse.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * For task, file and note rows, it opens the related screen instead of a menu. For plain or
     * edited messages, it builds a popup with edit and delete for the author inside the allowed
     * time, plus reply, create task and change topic.
     */
    private void showMessageMenu(AdapterView<?> parent, View view, int position) {
        FragmentActivity a = getActivity();

        try {
            if (!(a instanceof ConversationDetailActivity)) {
                return;
            }

            ConversationDetailActivity activity = (ConversationDetailActivity) a;

            // Rows past the end, or rows that are not view models, produce no menu; the finally
            // block still clears displayFakeMenu.
            if (position >= parent.getCount()) {
                return;
            }
            Object object = parent.getItemAtPosition(position);
            if (!(object instanceof ConversationActivityViewModel)) {
                return;
            }

            ConversationActivityViewModel message = (ConversationActivityViewModel) object;
            String subType = message.getSubtype();

            if (!TextUtils.isEmpty(subType) && !subType.equals("message_edit")) {
                if (displayFakeMenu) {
                    return;
                }
                switch (subType) {
                    case "task_create":
                    case "task_open":
                    case "task_reopen":
                    case "task_complete":
                    case "task_edit":
                        if (message.getTask() != null) {
                            viewTaskDetail(message.getTask());
                        } else {
                            viewTaskDetail(message.getTaskId(), message.getTaskName());
                        }
                        break;
                    case "file_share":
                    case "file_version":
                        viewFileDetail(message.getFile());
                        break;
                    case "file_comment":
                    case "file_comment_update":
                        // A note row does not carry the file's archive state, so the file details
                        // are fetched first; failures do nothing.
                        RetrofitServiceFactory.getFileService().findFileDetails(message.getFileId()).enqueue(new Callback<FileDetails>() {
                            @Override
                            public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                                if (response.isSuccessful()) {
                                    FileDetails file = response.body();
                                    if (file != null) {
                                        viewFileNotes(message.getId(), message.getFileId(), message.getFileName(), file.isArchive());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<FileDetails> call, Throwable t) {

                            }
                        });
                        break;
                    case "task_comment":
                    case "task_comment_update":
                        viewTaskNotes(message.getTaskId(), message.getTaskName());
                        break;
                }
                return;
            }

            String userId = message.getUserId();
            String currentUserId = BondleCredentialsManager.getUserId(activity);

            PopupMenu popupMenu = new PopupMenu(activity, view);
            Menu menu = popupMenu.getMenu();

            // Edit and delete come from a separate menu shown only to the author and only while
            // Utils allows changes based on the message's ut value.
            if (userId.equals(currentUserId) && Utils.canModifyWithinRestrictedTime(message.getUt())) {
                popupMenu.getMenuInflater().inflate(R.menu.edit_message_menu, menu);
            }
            popupMenu.getMenuInflater().inflate(R.menu.message_menu, menu);
            // When there are no topics or the message has none, the item keeps its id but shows
            // the add-topic label, so the click handler below still handles it.
            if (topics.isEmpty() || message.getTopicId() == null) {
                popupMenu.getMenu().removeItem(R.id.change_topic);
                popupMenu.getMenu().add(0, R.id.change_topic, 0, R.string.add_topic);
            }

            // Reply is offered only for plain and edited messages.
            if (subType != null && !subType.equals("message") && !subType.equals("message_edit")) {
                menu.removeItem(R.id.reply);
            }
            // The listener captures position, so delete and edit act on the row index as it was
            // when the menu opened.
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.edit_message) {
                    if (userId.equalsIgnoreCase(currentUserId)) {
                        editInDialog(message, position);
                    }
                } else if (item.getItemId() == R.id.delete_message) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(getString(R.string.delete));
                    alert.setMessage(getString(R.string.delete_conversation_message_confirm_message));
                    alert.setPositiveButton(getString(R.string.delete), (dialog, whichButton) -> {
                        ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                        ProgressDialog progress = new ProgressDialog(activity);
                        progress.setMessage(getString(R.string.processing));
                        progress.setCancelable(false);
                        progress.show();
                        conversationService.deleteMessage(message.getId()).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                progress.dismiss();
                                if (response.isSuccessful()) {
                                    synchronized (ConversationDetailActivitiesFragment.this) {
                                        // The model list and the adapter are both updated by
                                        // index; the model removal happens even when the fragment
                                        // is already gone.
                                        conversationActivityViewModels.remove(position);
                                    }
                                    Toast.makeText(activity, R.string.message_deleted_successfully, Toast.LENGTH_LONG).show();
                                    if (binding != null && !isDetached() && !isRemoving()) {
                                        messageAdapter.removeDeletedMessage(position);
                                    }
                                } else {
                                    try {
                                        Utils.handleError(activity, response);
                                    } catch (IOException e) {
                                        showError(getString(R.string.exception_when_deleting_messages) + e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                progress.dismiss();
                                showError(getString(R.string.failure_when_deleting_messages) + t.getMessage());
                            }
                        });
                    });

                    alert.setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> dialog.cancel());

                    alert.create().show();
                } else if (item.getItemId() == R.id.create_task) {
                    createTask(message);
                } else if (item.getItemId() == R.id.reply) {
                    // Reply copies the message's topic into selectedTopic and shows it as a chip
                    // that clears it when tapped. The quote preview stores the message as the tag
                    // that addMessage later reads for the quote cursor.
                    activity.runOnUiThread(() -> {
                        Topic topic = getTopic(message.getTopicId());
                        if (topic != null) {
                            ColorStateList color = ColorGenerator.get(getContext()).getColorStateList(topic);
                            Drawable background = binding.topic.getBackground();
                            selectedTopic = topic;
                            if (background instanceof GradientDrawable) {
                                GradientDrawable gradientDrawable = (GradientDrawable) background;
                                gradientDrawable.setColor(color);
                            }
                            binding.topic.setVisibility(View.VISIBLE);
                            binding.topic.setText(topic.getName());
                            binding.topic.setOnClickListener(v -> {
                                selectedTopic = null;
                                binding.topic.setVisibility(View.GONE);
                            });
                        } else {
                            selectedTopic = null;
                            binding.topic.setVisibility(View.GONE);
                        }
                        binding.quotedUser.setText(message.getCreatedByLabel());
                        binding.quotedUser.setTag(message);
                        binding.quotedMessage.setText(message.getText());
                        binding.quotedMessage.setTag(message);
                        binding.quoteGroup.setVisibility(View.VISIBLE);
                        binding.messageTypingEditText.setFocusableInTouchMode(true);
                        binding.messageTypingEditText.requestFocus();
                        Utils.showKeyboard(activity);
                    });
                } else if (item.getItemId() == R.id.change_topic) {
                    showChangeTopicWindow(view, message);
                }
                return true;
            });

            popupMenu.show();
            // During the show-and-dismiss pass, the popup is shown and closed in the same frame.
            if (displayFakeMenu) {
                popupMenu.dismiss();
            }
        } finally {
            displayFakeMenu = false;
        }
    }

    /**
     * Confirms with the file name and revision, deletes that revision, and on success clears the
     * adapter's messages for that file.
     */
    final void deleteFilePermanently(File file) {
        if (getActivity() == null || file == null) {
            return;
        }
        final Activity activity = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.delete));
        alert.setMessage(getString(R.string.delete_conversation_file_confirm_message, file.getName(), "" + file.getRevision()));
        alert.setPositiveButton(getString(R.string.delete), (dialog, whichButton) -> {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setMessage(getString(R.string.processing));
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();
            RetrofitServiceFactory.getFileService().deleteFilePermanently(
                    file.getId(),
                    file.getRevision()
            ).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    progress.dismiss();
                    if (response.isSuccessful()) {
                        Toast.makeText(getActivity(), getString(R.string.file_deleted_successfully, file.getName()), Toast.LENGTH_LONG).show();
                        if (binding != null && !isDetached() && !isRemoving()) {
                            messageAdapter.clearMessages(file);
                        }
                    } else {
                        try {
                            Utils.handleError(activity, response);
                        } catch (IOException e) {
                            showError(getString(R.string.exception_when_deleting_file) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    progress.dismiss();
                    showError(getString(R.string.failure_when_deleting_file) + t.getMessage());
                }
            });
        });

        alert.setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> dialog.cancel());

        alert.create().show();
    }

    /**
     * Creates a topic popup for the message and places it relative to the anchor's screen
     * position, using the codes described below.
     */
    private void showChangeTopicWindow(View anchor, UnifiedMessage message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int y = metrics.heightPixels;
            int x = metrics.widthPixels;

            int[] xyLocation = new int[2];
            anchor.getLocationOnScreen(xyLocation);
            int anchorX = xyLocation[0];
            int anchorY = xyLocation[1];

            if (activity instanceof ConversationDetailActivity) {
                topicPopupWindow = new MessageTopicSettingsPopUpWindow((ConversationDetailActivity) activity, topics, message, conversationId);
            }
            // popup position codes: horizontal 0 = centered, 3 = left half, 4 = right half;
            // vertical 0 = centered, 1 = lower half, 2 = upper half
            boolean rightSide = anchorX > x / 2;
            int horizontalPosition = rightSide ? 4 : 3;
            // A band of 100 px on each side of center overrides the side: at width 1080, an anchor
            // at x 600 is right of 540 (code 4) but inside 440 to 640, so it becomes 0.
            if (anchorX > x / 2 - 100 && anchorX < x / 2 + 100) {
                horizontalPosition = 0;
            }

            int verticalPosition = 2;

            if (anchorY > y / 2) {
                verticalPosition = 1;
            }

            // A band of 200 px around the vertical center wins last: at height 1920, y 1500 is in
            // the lower half (1) and outside 760 to 1160, so it stays 1.
            if (anchorY > y / 2 - 200 && anchorY < y / 2 + 200) {
                verticalPosition = 0;
            }
            topicPopupWindow.showOnAnchor(anchor, verticalPosition, horizontalPosition, true);
        }
    }

    /**
     * Offers share document, add task and, for owners only, add participant, logging each choice
     * as an analytics event; the participant picker returns under code 123.
     */
    public void addMore(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            ((BondleApp) activity.getApplication()).logEvent("Message box - Plus icon");

            PopupMenu popupMenu = new PopupMenu(activity, v);
            popupMenu.getMenuInflater().inflate(R.menu.add_more_menu, popupMenu.getMenu());
            if (!Utils.isOwner(BondleApp.USER)) {
                popupMenu.getMenu().removeItem(R.id.action_add_participant);
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_share_document) {
                    shareDocument();
                    ((BondleApp) activity.getApplication()).logEvent("Message box - Plus icon - document");
                } else if (item.getItemId() == R.id.action_add_task) {
                    createTask(null);
                    ((BondleApp) activity.getApplication()).logEvent("Message box - Plus icon - task");
                } else if (item.getItemId() == R.id.action_add_participant) {
                    Intent intent = new Intent(activity, ListContactsActivity.class);
                    intent.putExtra("createConversationOrigin", false);
                    BondleApp.selectedContacts = Collections.emptyList();
                    startActivityForResult(intent, 123);
                    ((BondleApp) activity.getApplication()).logEvent("Message box - Plus icon - participant");
                }
                return true;
            });
            popupMenu.show();
        }
    }

    /**
     * Sends the trimmed input, tagged with the reply topic when one is set, or else the active
     * topic, and with the quoted message's cursor. The quote and topic UI is cleared before
     * sending. The send button stays disabled until the response arrives, and success reloads page
     * one and empties the input.
     */
    public void addMessage(View v) {
        String message = binding.messageTypingEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            UnifiedMessage quotedMessage = (UnifiedMessage) binding.quotedMessage.getTag();

            ConversationService conversationService = RetrofitServiceFactory.getConversationService();
            AddConversationMessageRequest conversationMessageRequest = new AddConversationMessageRequest(conversationId, message);
            if (selectedTopic != null) {
                conversationMessageRequest.setTopicId(selectedTopic.getId());
                selectedTopic = null;
            } else if (activeTopic != null) {
                conversationMessageRequest.setTopicId(activeTopic.getId());
            }
            if (quotedMessage != null) {
                conversationMessageRequest.setQuoteCursodId(quotedMessage.getCursor());
            }

            binding.topic.setVisibility(View.GONE);
            binding.quotedUser.setText(null);
            binding.quotedUser.setTag(null);
            binding.quotedMessage.setText(null);
            binding.quotedMessage.setTag(null);
            binding.quoteGroup.setVisibility(View.GONE);
            binding.topic.setText(null);
            binding.topic.setVisibility(View.GONE);

            binding.addMessageButton.setEnabled(false);
            binding.addMessageButton.setClickable(false);
            binding.sendProgressBar.setVisibility(View.VISIBLE);
            conversationService.addMessage(conversationMessageRequest).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A response that arrives after the fragment has left is ignored, so the
                    // button state is not restored then.
                    if (!isAdded() || isDetached() || isRemoving() || binding == null)
                        return;
                    binding.sendProgressBar.setVisibility(View.GONE);
                    binding.addMessageButton.setEnabled(true);
                    binding.addMessageButton.setClickable(true);
                    if (response.isSuccessful()) {
                        currentCursor = null;
                        conversationService.findUnifiedView(conversationId, null, (activeTopic != null) ? activeTopic.getId() : null, currentPageSize, showOnlyMessages).enqueue(new ConversationCallback());
                        if (binding != null) {
                            // Clearing the text fires the watcher, which saves an empty draft for
                            // this conversation.
                            binding.messageTypingEditText.setText("");
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (isAdded() && binding != null) {
                                    binding.messageTypingEditText.setFocusableInTouchMode(true);
                                    binding.messageTypingEditText.requestFocus();
                                }
                            }, 1000);
                        }
                    } else {
                        try {
                            Utils.handleError(getActivity(), response);
                        } catch (IOException e) {
                            showError(getString(R.string.error_when_adding_message) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable throwable) {
                    if (binding != null) {
                        binding.sendProgressBar.setVisibility(View.GONE);
                        binding.addMessageButton.setEnabled(true);
                        binding.addMessageButton.setClickable(true);
                        showError(getString(R.string.failure_when_adding_message) + throwable.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Clearing the tag is what stops the next send from quoting; the preview text stays, but
     * hidden.
     */
    public void closeQuote(View view) {
        binding.quoteGroup.setVisibility(View.GONE);
        binding.quotedMessage.setTag(null);
    }

    /**
     * Edits a message in a dialog. The positive button gets its real listener only after show(),
     * which replaces the default auto-dismiss, so empty input shows an error and keeps the dialog
     * open.
     */
    private void editInDialog(final UnifiedMessage message, final int position) {
        final Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.edit_message);

            final EditText input = new EditText(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            input.setLayoutParams(lp);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setText(message.getText());

            LinearLayout linearLayout = new LinearLayout(getContext());
            // Padding values are raw pixels, not dp.
            linearLayout.setPadding(48, 16, 48, 0);
            linearLayout.addView(input);

            builder.setView(linearLayout);
            builder.setPositiveButton(R.string.save, (dialog, which) -> {
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                Utils.hideKeyboard(input, activity);
                dialog.cancel();
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String s = input.getText().toString();

                if (TextUtils.isEmpty(s)) {
                    if (getView() != null) {
                        showError(getString(R.string.message_should_not_be_empty));
                    }
                } else {
                    ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                    alertDialog.dismiss();
                    EditConversationMessageRequest editConversationMessageRequest = new EditConversationMessageRequest(message.getId(), s);
                    if (message.getQuotedMessage() != null) {
                        editConversationMessageRequest.setQuoteCursorId(message.getQuotedMessage().getQuoteCursorId());
                    }
                    conversationService.editMessage(editConversationMessageRequest).enqueue(new Callback<UnifiedMessage>() {
                        @Override
                        public void onResponse(Call<UnifiedMessage> call, Response<UnifiedMessage> response) {
                            if (response.isSuccessful()) {
                                ConversationActivityViewModel message = convertUnifiedMessage(response.body());
                                synchronized (this) {
                                    // The edited message replaces the model and adapter row at the
                                    // index captured when the menu opened.
                                    conversationActivityViewModels.set(position, message);
                                }
                                messageAdapter.updateMessage(position, message);
                                Toast.makeText(activity, R.string.message_edited_successfully, Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    Utils.handleError(activity, response);
                                } catch (IOException e) {
                                    showError(getString(R.string.failure_when_editing_messages) + e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UnifiedMessage> call, Throwable t) {
                            showError(getString(R.string.failure_when_editing_messages) + t.getMessage());
                        }
                    });
                }
            });
            // Requesting the focus, and showing the keyboard
            input.requestFocus();
            // The keyboard is shown right away so the preset text can be edited without another
            // tap.
            Utils.showKeyboard(activity);
        }
    }

    /**
     * Reselecting the messages tab scrolls its list to the newest message.
     */
    public void scrollToBottomOnClick() {
        // Smooth-scrolls to the row count, the end of the list.
        if (binding != null) {
            binding.list.smoothScrollToPosition(binding.list.getCount());
        }
    }

    /**
     * Resets paging and reloads page one; without a conversation id it only resets.
     */
    public void refreshMessages() {
        currentPage = 0;
        currentPageSize = 20;
        currentCursor = null;
        if (conversationId != null) {
            populateMessages();
        }
    }

    /**
     * The spinner stops at once. With no more history, nothing happens; with no cursor, it does a
     * full reload. Otherwise it fetches the next page on a worker thread, appends models that are
     * new, and rebuilds with the number added as the target row, for example row 15 when 15 older
     * messages arrive.
     */
    @Override
    public void onRefresh() {
        binding.swipeRefreshLayout.setRefreshing(false);
        if (!hasMore) {
            return;
        }
        if (currentCursor == null) {
            refreshMessages();
            return;
        }
        ConversationService conversationService = RetrofitServiceFactory.getConversationService();
        conversationService.findUnifiedMessagesByPage(conversationId, currentCursor, (activeTopic != null) ? activeTopic.getId() : null, currentPageSize, showOnlyMessages).enqueue(new Callback<ConversationHistory>() {
            @Override
            public void onResponse(Call<ConversationHistory> call, Response<ConversationHistory> response) {
                if (response.isSuccessful()) {
                    if (conversationView != null) {
                        ConversationHistory conversationHistory = response.body();

                        // The detail instance refreshes participants from the stored view so the
                        // new page converts with the same author data.
                        if (!showOnlyMessages) {
                            participants = conversationView.getParticipants();
                        }

                        if (conversationHistory != null) {
                            new Thread(() -> {
                                List<UnifiedMessage> messages = conversationHistory.getMessages();
                                hasMore = conversationHistory.isHasMore();

                                if (BondleApp.SELECTED_CONVERSATION == null)
                                    return;

                                currentCursor = conversationHistory.getCursor();
                                int position = 0;
                                for (UnifiedMessage similarConversationViewModel : messages) {
                                    ConversationActivityViewModel m = convertUnifiedMessage(similarConversationViewModel);
                                    // Only models not already in the list are added and counted,
                                    // so repeated pages do not duplicate rows or shift the target
                                    // row.
                                    if (!conversationActivityViewModels.contains(m) && m != null) {
                                        synchronized (ConversationDetailActivitiesFragment.this) {
                                            conversationActivityViewModels.add(m);
                                            position++;
                                        }
                                    }
                                }
                                updateMessagesOnUI(position);
                            }).start();
                        }
                    }
                } else {
                    try {
                        Utils.handleError(getActivity(), response);
                    } catch (IOException e) {
                        if (binding != null && !isDetached() && !isRemoving()) {
                            showError(getString(R.string.error_when_fetching_message) + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ConversationHistory> call, Throwable t) {
                if (binding != null && !isDetached() && !isRemoving()) {
                    showError(getString(R.string.failure_when_fetching_message) + t.getMessage());
                }
            }
        });
    }

    /**
     * Exact, case-sensitive lookup under topic_lock; a null or unknown id returns null.
     * removeFirstWithId, by contrast, ignores case.
     */
    private Topic getTopic(String topicId) {
        synchronized (topic_lock) {
            Topic t = null;
            for (Topic temp : topics) {
                if (temp != null && temp.getId().equals(topicId)) {
                    t = temp;
                    break;
                }
            }
            return t;
        }
    }

    /**
     * Wraps the message once only to read its topic id, then converts it with the current
     * participants and that topic. A topic not yet loaded is passed as null.
     */
    private ConversationActivityViewModel convertUnifiedMessage(UnifiedMessage similarConversationViewModel) {
        String topicId = new ConversationActivityViewModel(similarConversationViewModel).getTopicId();
        return new UnifiedMessageToConversationViewModelConverter(getContext(), participants, getTopic(topicId)).convertUnifiedMessage(similarConversationViewModel);
    }

    /**
     * Errors are shown through the host activity; under any other host they are dropped.
     */
    final void showError(String message) {
        FragmentActivity a = getActivity();
        if (a instanceof ConversationDetailActivity) {
            ConversationDetailActivity activity = (ConversationDetailActivity) a;
            activity.showErrorMessage(message);
        }
    }

    final void handleErrorResponse(final Response<?> response) throws IOException {
        FragmentActivity a = getActivity();
        if (a instanceof ConversationDetailActivity) {
            ConversationDetailActivity activity = (ConversationDetailActivity) a;
            activity.handleErrorResponse(response);
        }
    }

    /**
     * Sorts the raw messages, converts them, then moves the list to position on the UI thread. The
     * default callback passes -1, which skips this extra move.
     */
    private void addMessagesToList(List<UnifiedMessage> messages, int position) {
        Collections.sort(messages);
        convertToConversationActivityViewModels(messages);
        if (position >= 0) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> binding.list.setSelection(position));
            }
        }
    }

    /**
     * Stores the fetched task globally and opens the prepared screen only on success, with the
     * reload suppressed; failures do nothing.
     */
    private class TaskCallback implements Callback<Task> {
        private final Intent intent;

        public TaskCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onResponse(Call<Task> call, Response<Task> response) {
            if (response.isSuccessful()) {
                BondleApp.SELECTED_TASK = response.body();
                refreshMessagesOnResume = false;
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(Call<Task> call, Throwable t) {
        }
    }

    /**
     * Handles a first-page response. The detail instance takes topics and participants from the
     * response and pushes them, plus emails, title and pro features, to the host. The messages
     * instance reads them from the host instead. History is then converted into the list, and
     * markRead is sent.
     */
    class ConversationCallback implements Callback<ConversationView> {
        // scroll to position once the list has been created
        private final int position;

        public ConversationCallback() {
            this(-1);
        }

        public ConversationCallback(int position) {
            this.position = position;
        }

        @Override
        public void onResponse(Call<ConversationView> call, Response<ConversationView> response) {
            if (isAdded() && response.isSuccessful()) {
                conversationView = response.body();
                if (conversationView != null) {
                    FragmentActivity a = getActivity();

                    if (!showOnlyMessages) {
                        setTopics(conversationView.getTopics());

                        if (a instanceof ConversationDetailActivity) {
                            ConversationDetailActivity activity = (ConversationDetailActivity) a;
                            activity.participants = conversationView.getParticipants();
                            activity.setEmails(conversationView.getB2eEmail(), conversationView.getCustomB2eEmail());
                            activity.setActionBarTitle();

                            if (activity.conversation != null) {
                                activity.conversation.setPro(conversationView.isPro());
                                activity.conversation.setFeatures(conversationView.getFeatures());
                            } else {
                                activity.getConversationDetail();
                            }

                            if (BondleApp.SELECTED_CONVERSATION != null) {
                                BondleApp.SELECTED_CONVERSATION.setPro(conversationView.isPro());
                                BondleApp.SELECTED_CONVERSATION.setFeatures(conversationView.getFeatures());
                            }
                        }
                        participants = conversationView.getParticipants();
                    } else if (a instanceof ConversationDetailActivity) {
                        ConversationDetailActivity activity = (ConversationDetailActivity) a;
                        // The messages instance shares the activity's participants and topics,
                        // asking it to load participants when none are known yet.
                        participants = activity.participants;
                        if (activity.topics != null)
                            topics = activity.topics;
                        if (participants == null || participants.size() == 0) {
                            Logger.e("loading participants");
                            activity.loadParticipants(true);
                        }
                    }

                    BondleApp.SELECTED_PARTICIPANTS = participants;
                    ConversationHistory conversationHistory = conversationView.getHistory();
                    if (conversationHistory != null) {
                        List<UnifiedMessage> messages = conversationHistory.getMessages();

                        hasMore = conversationHistory.isHasMore();
                        currentCursor = conversationHistory.getCursor();

                        // Non-empty history is sorted and converted off the main thread. Empty
                        // history is converted inline, which rebuilds an empty adapter.
                        if (!messages.isEmpty()) {
                            new Thread(() -> addMessagesToList(messages, position)).start();
                        } else {
                            convertToConversationActivityViewModels(messages);
                        }
                    }
                }
            } else {
                try {
                    handleErrorResponse(response);
                } catch (IOException e) {
                    showError(getString(R.string.error_when_fetching_message) + e.getMessage());
                }
            }

            // markRead is sent after every response, successful or not; its failures are shown
            // only while the view exists.
            RetrofitServiceFactory.getConversationService().markRead(conversationId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (binding != null && !isDetached() && !isRemoving()) {
                        showError(getString(R.string.failure_when_mark_message_read) + t.getMessage());
                    }
                }
            });
        }

        /**
         * A failed fetch shows the mark-read failure text with the cause while the view exists.
         */
        @Override
        public void onFailure(Call<ConversationView> call, Throwable t) {
            if (binding != null && !isDetached() && !isRemoving()) {
                showError(getString(R.string.failure_when_mark_message_read) + t.getMessage());
            }
        }
    }
}
