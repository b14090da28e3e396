/*
 * Shows a paged list of active conversations in a RecyclerView, fetched from ConversationService
 * with the search text and participant filter held by the hosting ConversationActivity.
 * refreshConversations always requests page 0, sized to cover every page loaded so far, rebuilds
 * the view models and swaps in a new adapter; loadMoreConversations requests the next page of 20
 * and appends it to the current adapter. While a request started by either method is pending, a
 * processing flag makes both return early, and every callback clears the flag again. Progress,
 * errors and retry prompts go to the host through OnListFragmentInteractionListener, and EventBus
 * pushes favourite and subscription changes into the adapter while the fragment is attached.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.ConversationSubscriptionEvent;
import com.ralnozo.bondle.common.events.FavouriteEvent;
import com.ralnozo.bondle.model.ConversationListViewModel;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.UserService;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 */
public class ActiveConversationFragment extends Fragment implements ActiveConversationRecyclerViewAdapter.ActiveConversationResponse {

    /**
     * Host activity, set in onAttach and cleared in onDetach; each use checks for null because
     * network callbacks can arrive after detach.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Last list from a refresh, sorted in place and shared with BondleApp.activeConversations;
     * updateConversationsOnUI searches it.
     */
    private List<UIConversation> conversations;
    /**
     * View models a new adapter is built around; refreshes and onResume replace this list object,
     * and the adapter already shown keeps its own until updateConversationsOnUI builds another.
     */
    private List<ConversationListViewModel> conversationListViewModels;
    Context context;
    ActiveConversationRecyclerViewAdapter adapter;
    /**
     * True while a refresh or load-more request is pending; both methods return at once while it
     * is set.
     */
    private boolean processing;

    Activity activity;
    /**
     * Self reference handed to the adapter as its ActiveConversationResponse.
     */
    ActiveConversationFragment fragment;

    RecyclerView recyclerView;

    /**
     * Page number the server last reported for a load-more response; the next load-more asks for
     * the page after it.
     */
    private int currentPage = 0;
    /**
     * Size a refresh requests from page 0, so one request covers every page already shown.
     */
    private int currentPageSize = 20;
    /**
     * Cleared when a load-more response is the last page; loadMoreConversations then does nothing
     * until onResume sets it again.
     */
    private boolean hasMoreConversations = true;

    /**
     * Used only by filter to skip unchanged filters; the requests read the filter from
     * ConversationActivity instead.
     */
    String lastSearchText = "";
    String[] lastParticipants = new String[] {};
    private boolean shouldShowDetail;

    ConversationService conversationService;
    UserService userService;

    public static ActiveConversationFragment newInstance() {
        ActiveConversationFragment fragment = new ActiveConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ActiveConversationFragment() {
    }

    /**
     * onAttach has already run, so mListener is set and the first fetch can start. onCreateView
     * and onResume fetch again, but those calls return early while this one is pending.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        fragment = this;
        conversationService = RetrofitServiceFactory.getConversationService();
        userService = RetrofitServiceFactory.getUserService();
        populateConversations();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_active_conversation_list, container, false);
        // A fresh empty list, so the adapter built next starts with no rows until a response
        // arrives.
        conversationListViewModels = new ArrayList<>();

        initiateRecyclerView(view.findViewById(R.id.list));

        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeRefreshLayout);
        // The spinner is hidden at once; progress for the request is shown through mListener
        // instead.
        pullToRefresh.setOnRefreshListener(() -> {
            refresh();
            pullToRefresh.setRefreshing(false);
        });

        populateConversations();

        return view;
    }

    /**
     * The cast of the item animator assumes the default SimpleItemAnimator; with change animations
     * off, in-place updates such as favourites redraw without a cross-fade.
     */
    private void initiateRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        // The adapter gets the host listener for row actions and this fragment for processing,
        // refresh and error callbacks.
        adapter = new ActiveConversationRecyclerViewAdapter(context, conversationListViewModels, mListener, fragment);
        // Must come before setAdapter, since RecyclerView rejects this change once an adapter has
        // observers; the adapter's item ids must then stay fixed per row.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down hides the activity's description and scrolling up expands it; a
                // zero dy changes nothing. The casts require a ConversationActivity host.
                if(dy > 0){
                    ((ConversationActivity)activity).hideDescription();
                }else if(dy < 0){
                    ((ConversationActivity)activity).expandDescription();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        // EventBus throws when the same subscriber registers twice, so registration is skipped if
        // a reattach finds it already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Callbacks that finish after detach see null here and skip all host calls.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paging starts over: after two load-more pages currentPageSize is 60, and resuming sets
        // it back to 20, so the refresh fetches only the first 20 conversations.
        currentPage = 0;
        currentPageSize = 20;
        hasMoreConversations = true;
        conversationListViewModels = new ArrayList<>();
        populateConversations();
    }

    /**
     * Runs on the main thread and updates whichever adapter the field holds at that time,
     * including one replaced by a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavouriteEvent favouriteEvent) {
        adapter.updateFavorite(favouriteEvent.getId(), favouriteEvent.isFavourite());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConversationSubscriptionEvent conversationSubscriptionEvent) {
        adapter.updateNotificationStatus(conversationSubscriptionEvent);
    }


    @Override
    public void onDestroy() {
        // Unhooks the adapter so the RecyclerView drops its view holders and stops observing the
        // adapter.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onProcessingStarted() {
        if(null != mListener) {
            mListener.onProcessingStarted();
        }
    }

    @Override
    public void onProcessingStopped() {
        if(null != mListener) {
            mListener.onProcessingStopped();
        }
    }

    /**
     * The adapter's refresh request reloads from page 0 at the current page size.
     */
    @Override
    public void onRefreshRequested() {
        populateConversations();
    }

    @Override
    public void onAPIError(String errorMessage) {
        if(null != mListener) {
            mListener.onAPIError(errorMessage);
        }
    }

    @Override
    public void onError(String errorMessage){
        if(null != mListener) {
            mListener.onError(errorMessage);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CardView cardView, TextView deleteButton, UIConversation uiConversation);

        void onAPIError(String errorMessage);

        void onError(String errorMessage);

        void onProcessingStarted();
        void onProcessingStopped();
        void onAccepted();
        void onRejected();
        /**
         * The retry callback is run when the user retries; this fragment passes one that repeats
         * the request that failed.
         */
        void displayErrorInSnackbar(String message, ConversationActivity.RetryCallback retryCallback);
    }

    /**
     * Clears processing first, so a filter change is not dropped while an older request is
     * pending.
     */
    public void filter(String searchText, String[] participantsFilter){
        processing = false;
        if(searchText == null){
            searchText = "";
        }
        // Matching ignores case: going from "Anna" to "anna" with the same participants fetches
        // nothing. Arrays.equals compares the participant arrays element by element and accepts
        // null arrays.
        if(!searchText.equalsIgnoreCase(lastSearchText) || !Arrays.equals(participantsFilter, lastParticipants)) {
            lastSearchText = searchText;
            lastParticipants = participantsFilter;
            refreshConversations();
        }
    }

    /**
     * Runs refreshConversations on the calling thread. The network call itself is asynchronous
     * through enqueue.
     */
    public void refresh(){
        refreshConversations();
    }
    /**
     * With a host listener and a service, sets the processing flag and then, if the host is a
     * ConversationActivity, sends a single page-0 request whose callbacks clear the flag.
     */
    public void refreshConversations(){
        if (this.processing) {
            return;
        }
        if (null != mListener && null != conversationService) {
            mListener.onProcessingStarted();
            processing = true;
            FragmentActivity fragment = getActivity();
            if (fragment instanceof ConversationActivity) {
                ConversationActivity conversationActivity = (ConversationActivity) fragment;
                // The search text is passed on as the activity holds it, even when null;
                // loadMoreConversations substitutes an empty string instead.
                String lastSearchText = conversationActivity.searchText;
                // The participant filter is copied into an array for the request.
                String[] participantsFilter = conversationActivity.participantsFilter.toArray(new String[conversationActivity.participantsFilter.size()]);

                Callback<ListUIConversationsResponse> callback = new Callback<ListUIConversationsResponse>() {
                    @Override
                    public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                        if (response.isSuccessful()) {
                            if (null != response.body()) {
                                // The same list object goes to BondleApp.activeConversations, so
                                // the in-place sort below also orders the app-wide list.
                                conversations = response.body().getContent();
                                BondleApp.activeConversations = conversations;
                                Collections.sort(conversations);
                                convertToConversationListViewModels(conversations);
                            }
                            // Also runs for an empty body, and then the UI is rebuilt from the
                            // previous conversations and view models.
                            updateConversationsOnUI();
                        } else {
                            try {
                                ResponseBody errorBody = response.errorBody();
                                if (errorBody != null && null != mListener) {
                                    // Reading the error body can throw IOException, which is
                                    // reported below with a generic prefix.
                                    mListener.onAPIError(errorBody.string());
                                }
                            } catch (IOException e) {
                                if (null != mListener) {
                                    mListener.onAPIError(getString(R.string.error_when_fetching_all_conversations) + e.getMessage());
                                }
                            }
                        }

                        // Runs after success and after HTTP errors alike, so the host's progress
                        // indicator always stops.
                        if (null != mListener) {
                            mListener.onProcessingStopped();
                        }
                        processing = false;
                    }

                    @Override
                    public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                        // Cleared before the snackbar is shown, so its retry can start a new
                        // refresh without being blocked.
                        processing = false;
                        if (null != mListener) {
                            mListener.onProcessingStopped();
                            mListener.onAPIError(getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                            mListener.displayErrorInSnackbar(getString(R.string.failure_when_fetching_all_conversations) + (null == t.getMessage() ? " " : t.getMessage()), () -> {
                                refreshConversations();
                            });
                        }
                    }
                };

                // Always page 0: after pages 1 and 2 were loaded, currentPageSize is 60, so one
                // request restores all 60 rows.
                conversationService.findUIConversations(true, lastSearchText, participantsFilter, 0, currentPageSize).enqueue(callback);
            }
        }
    }

    public void loadMoreConversations(){
        if (this.processing) {
            return;
        }
        // Unlike refresh, this checks hasMoreConversations but not the service.
        if (null != mListener && hasMoreConversations) {
            mListener.onProcessingStarted();
            processing = true;
            FragmentActivity fragment = getActivity();
            if (fragment instanceof ConversationActivity) {
                ConversationActivity conversationActivity = (ConversationActivity) fragment;
                String searchString = conversationActivity.searchText == null ? "" : conversationActivity.searchText;
                String[] participantsFilter = conversationActivity.participantsFilter.toArray(new String[conversationActivity.participantsFilter.size()]);
                Callback<ListUIConversationsResponse> callback = new Callback<ListUIConversationsResponse>() {
                    @Override
                    public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                        if (response.isSuccessful()) {
                            if (null != response.body()) {
                                List<UIConversation> content = response.body().getContent();
                                // Worked example: when page 3 arrives, currentPageSize becomes 80,
                                // so a later refresh asks for 80 items from page 0.
                                currentPage = response.body().getNumber();
                                currentPageSize = (currentPage + 1) * 20;
                                // After the last page, later calls return before sending anything.
                                if (response.body().isLast()) {
                                    hasMoreConversations = false;
                                }
                                // Appends to the current adapter; the full list is not rebuilt.
                                addConversationsToListViewModels(content);
                            }
                            RecyclerView.LayoutManager recyclerViewState = recyclerView.getLayoutManager();
                            if (null != recyclerViewState) {
                                // The scroll state is saved before notifyDataSetChanged and
                                // restored after it, so the list stays where the user was instead
                                // of jumping.
                                Parcelable recyclerViewPosition = recyclerViewState.onSaveInstanceState();
                                adapter.notifyDataSetChanged();
                                recyclerViewState.onRestoreInstanceState(recyclerViewPosition);
                            }
                        } else {
                            try {
                                ResponseBody errorBody = response.errorBody();
                                if (errorBody != null && null != mListener) {
                                    mListener.onAPIError(errorBody.string());
                                }
                            } catch (IOException e) {
                                if (null != mListener) {
                                    mListener.onAPIError(getString(R.string.error_when_fetching_all_conversations) + e.getMessage());
                                }
                            }
                        }

                        if (null != mListener) {
                            mListener.onProcessingStopped();
                        }
                        processing = false;
                    }

                    @Override
                    public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                        if (null != mListener) {
                            mListener.onProcessingStopped();
                            mListener.onAPIError(getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                            mListener.displayErrorInSnackbar(getString(R.string.failure_when_fetching_all_conversations) + (null == t.getMessage() ? " " : t.getMessage()), () -> {
                                loadMoreConversations();
                            });
                        }
                        // Cleared after the snackbar is shown; the retry runs only when the user
                        // asks, by which time the flag is already false.
                        processing = false;
                    }
                };

                // Always 20 items from the page after currentPage: with currentPage 0 this asks
                // for page 1, items 20 to 39. A refresh leaves currentPage alone, so the next page
                // follows the rows already shown.
                conversationService.findUIConversations(true, searchString, participantsFilter, currentPage + 1, 20).enqueue(callback);
            }
        }
    }

    public void populateConversations(){
        refreshConversations();
    }

    /**
     * Does nothing for a null or empty page. Otherwise each conversation is wrapped, passed
     * through Utils.processListViewModel, and kept unless an equal view model is already in this
     * page's list.
     */
    private void addConversationsToListViewModels(List<UIConversation> conversations){
        if(conversations == null || conversations.isEmpty()){
            return;
        }else {
            // A local list that shadows the field, so the field is not changed; only the adapter
            // receives the new rows.
            List<ConversationListViewModel> conversationListViewModels = new ArrayList<>();
            for (UIConversation conversation : conversations) {
                ConversationListViewModel conversationListViewModel = new ConversationListViewModel(conversation);
                Utils.processListViewModel(context, conversationListViewModel, conversation);
                if (!conversationListViewModels.contains(conversationListViewModel)) {
                    conversationListViewModels.add(conversationListViewModel);
                }
            }
            adapter.addConversationViewModels(conversationListViewModels);
        }
    }

    /**
     * A null list leaves the field as it was; an empty list clears it. Otherwise the field is
     * rebuilt with the same wrapping and duplicate check as for load-more. The adapter is not
     * touched; updateConversationsOnUI builds a new one around this field.
     */
    private void convertToConversationListViewModels(List<UIConversation> conversations){
        if(conversations == null){
            return;
        }else if(conversations.isEmpty()){
            conversationListViewModels = new ArrayList<>();
        }else {
            this.conversationListViewModels = new ArrayList<>();
            for (UIConversation conversation : conversations) {
                ConversationListViewModel conversationListViewModel = new ConversationListViewModel(conversation);
                Utils.processListViewModel(context, conversationListViewModel, conversation);
                if (!conversationListViewModels.contains(conversationListViewModel)) {
                    conversationListViewModels.add(conversationListViewModel);
                }
            }
        }
    }

    /**
     * When shouldShowDetail is set, finds the conversation whose id matches
     * BondleApp.SELECTED_CONVERSATION, stores the fresh object there, clears the flag and opens
     * ConversationDetailActivity. Otherwise it replaces the adapter with one built around the
     * current view-model list.
     */
    private void updateConversationsOnUI() {
        activity.runOnUiThread(() -> {
            if (shouldShowDetail) {
                if (!conversations.isEmpty() &&
                        BondleApp.SELECTED_CONVERSATION != null) {
                    for (UIConversation conversation : conversations) {
                        if (conversation.getId().equals(BondleApp.SELECTED_CONVERSATION.getId())) {
                            BondleApp.SELECTED_CONVERSATION = conversation;
                            shouldShowDetail = false;
                            startActivity(new Intent(activity, ConversationDetailActivity.class));
                            if (null != mListener) {
                                mListener.onProcessingStopped();
                            }
                        }
                    }
                }
            } else {
                // A new adapter means a later EventBus update or load-more goes to this adapter
                // and its list.
                adapter = new ActiveConversationRecyclerViewAdapter(context, conversationListViewModels, mListener, fragment);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
