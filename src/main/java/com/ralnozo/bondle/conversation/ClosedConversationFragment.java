/*
 * Shows a paged, filterable list of conversations fetched from ConversationService and bridges the
 * list adapter's callbacks to the hosting activity. A full refresh fetches page 0 with the whole
 * size loaded so far, caches the result in BondleApp.closedConversation, sorts it, turns it into
 * view models and rebuilds the adapter on the UI thread. Loading more appends the next 20-item
 * page through the adapter instead. The processing flag keeps these requests from overlapping. The
 * host must be a ConversationActivity that implements OnListFragmentInteractionListener, because
 * search text, participant filters and scroll reactions are taken from it.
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
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's callback target and forwards processing, error and refresh signals to the
 * attached listener.
 */
public class ClosedConversationFragment extends Fragment implements ClosedConversationRecyclerViewAdapter.ClosedConversationResponse {

    private OnListFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    /**
     * Last full result set; the same list object is also stored in BondleApp.closedConversation,
     * so sorting or reading it affects both.
     */
    private List<UIConversation> conversations;
    /**
     * Reassigned rather than cleared in several places; an existing adapter keeps its old
     * reference until updateConversationsOnUI builds a new adapter.
     */
    private List<ConversationListViewModel> conversationListViewModels;
    ClosedConversationRecyclerViewAdapter adapter;

    ConversationService conversationService;
    UserService userService;

    /**
     * currentPage is the page number last reported by the server, and currentPageSize grows by 20
     * per loaded page so a refresh re-covers everything shown: after two loads it is 60, and a
     * refresh asks for page 0 with 60 items.
     */
    private int currentPage = 0;
    private int currentPageSize = 20;
    private boolean hasMoreConversations = true;
    Context context;
    Activity activity;
    ClosedConversationFragment fragment;

    /**
     * Set before a request is enqueued and cleared in its callbacks, so refresh and load-more
     * calls made meanwhile return at once.
     */
    private boolean processing;
    private boolean shouldShowDetail;

    /**
     * Last filter applied, compared in filter() to skip fetching again for an unchanged search.
     */
    String lastSearchText = "";
    String[] lastParticipants = new String[0];

    public ClosedConversationFragment() {
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ClosedConversationFragment newInstance() {
        ClosedConversationFragment fragment = new ClosedConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        fragment = this;
        conversationService = RetrofitServiceFactory.getConversationService();
        userService = RetrofitServiceFactory.getUserService();

        conversationListViewModels = new ArrayList<>();
        populateConversations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_closed_conversation_list, container, false);
        conversationListViewModels = new ArrayList<>();

        recyclerView = view.findViewById(R.id.list);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        adapter = new ClosedConversationRecyclerViewAdapter(context, conversationListViewModels, mListener, fragment);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // With a cached list, conversion runs off the main thread and updateConversationsOnUI
        // posts the result back. Otherwise a fetch is requested, which returns immediately if the
        // one started in onCreate is still in flight.
        if(BondleApp.closedConversation != null) {
            conversations = BondleApp.closedConversation;
            AsyncTask.execute(() -> {
                convertToConversationListViewModels(conversations);
                updateConversationsOnUI();
            });
        } else {
            populateConversations();
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The swipe spinner is hidden straight away; progress is reported through the listener
        // instead.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refresh();
            swipeRefreshLayout.setRefreshing(false);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the list is scrolling toward later items, which collapses the
                // activity's description, and negative dy expands it; the cast requires a
                // ConversationActivity host.
                if (dy > 0) {
                    ((ConversationActivity) activity).hideDescription();
                } else if (dy < 0) {
                    ((ConversationActivity) activity).expandDescription();
                }
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the listener. EventBus registration is checked
        // first so that attaching again does not register twice.
        activity = getActivity();

        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread, so the adapter can update the matching row's favourite state
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavouriteEvent favouriteEvent) {
        adapter.updateFavorite(favouriteEvent.getId(), favouriteEvent.isFavourite());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.currentPage = 0;
        this.currentPageSize = 20;
        this.hasMoreConversations = true;
        conversationListViewModels = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter from the list before the fragment is destroyed.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onProcessingStarted() {
        mListener.onProcessingStarted();
    }

    @Override
    public void onProcessingStopped() {
        mListener.onProcessingStopped();
    }

    @Override
    public void onRefreshRequested() {
        populateConversations();
    }

    @Override
    public void onAPIError(String message) {
        mListener.onAPIError(message);
    }

    @Override
    public void onError(String message) {
        mListener.onError(message);
    }

    /**
     * Implemented by the host activity: it receives item clicks, progress toggles and errors, and
     * shows a snackbar with a retry action.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CardView c, TextView textView, UIConversation uiConversations);
        void onProcessingStarted();
        void onProcessingStopped();
        void displayErrorInSnackbar(String errorMessage, ConversationActivity.RetryCallback retryCallback);
        void onAPIError(String message);
        void onError(String message);
    }

    /**
     * Clears processing so a changed filter can start a fetch even while another is in flight.
     * Text is compared case-insensitively and participants by order, so going from "Bob" to "bob"
     * with the same participants fetches nothing. The fetch itself reads the filters from the
     * activity, not from these arguments.
     */
    public void filter(String searchText, String[] participantsFilter) {
        this.processing = false;
        if(searchText == null) {
            searchText = "";
        }
        if(!searchText.equalsIgnoreCase(lastSearchText) || !Arrays.equals(participantsFilter, lastParticipants)) {
            lastSearchText = searchText;
            lastParticipants = participantsFilter;
            refreshConversations();
        }
    }

    public void refresh() {
        // With no search text and no participants, a full refresh runs on a background thread.
        // Otherwise filter() is used, which only fetches if the filter differs from the last one,
        // so a pull-to-refresh with unchanged filters does not fetch.
        FragmentActivity activity = getActivity();
        if(activity instanceof ConversationActivity) {
            ConversationActivity conversationActivity = (ConversationActivity)activity;
            final String searchText = conversationActivity.searchText == null?"":conversationActivity.searchText;
            if(searchText.isEmpty() && conversationActivity.participantsFilter.isEmpty()) {
                AsyncTask.execute(() -> this.refreshConversations());
            } else {
                filter(searchText, conversationActivity.participantsFilter.toArray(new String[conversationActivity.participantsFilter.size()]));
            }
        }
    }

    public void refreshConversations() {
        if(processing) { return; }
        if(mListener != null) {
            mListener.onProcessingStarted();
            processing = true;
            final FragmentActivity activity = getActivity();
            if(activity instanceof ConversationActivity) {
                ConversationActivity conversationActivity = (ConversationActivity)activity;
                // Passed unchanged and possibly null, unlike loadMoreConversations, which
                // substitutes an empty string.
                final String searchText = conversationActivity.searchText;
                final String[] participantsFilter = conversationActivity.participantsFilter.toArray(new String[conversationActivity.participantsFilter.size()]);

                // Page 0 sized to everything loaded so far, so the rebuilt list keeps all pages
                // the user had already scrolled through.
                Call<ListUIConversationsResponse> allConversationsCall = conversationService.findUIConversations(false, searchText, participantsFilter, 0, currentPageSize);
                allConversationsCall.enqueue(new Callback<ListUIConversationsResponse>() {
                    @Override
                    public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                        // Responses that arrive after the fragment is detached, is being removed
                        // or has lost its listener are ignored.
                        if (!isDetached() && !isRemoving() && mListener != null) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    conversations = response.body().getContent();
                                    // The cache is assigned before the sort, but both refer to the
                                    // same list, so the cached copy ends up sorted too;
                                    // UIConversation must be Comparable for the sort.
                                    BondleApp.closedConversation = conversations;
                                    Collections.sort(conversations);
                                    convertToConversationListViewModels(conversations);
                                }
                                // Runs even when the body is null, rebuilding the adapter from the
                                // previous view models.
                                updateConversationsOnUI();
                            } else {
                                // The server's error body text goes to the listener; if reading it
                                // fails, the IOException message is appended to a generic error
                                // string.
                                try {
                                    ResponseBody errorBodyStr = response.errorBody();
                                    if (errorBodyStr != null) {
                                        mListener.onAPIError(errorBodyStr.string());
                                    }
                                } catch (IOException ioException) {
                                    mListener.onAPIError(getString(R.string.error_when_fetching_all_conversations) + ioException.getMessage());
                                }
                            }
                            mListener.onProcessingStopped();
                            processing = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                        if (!isDetached() && !isRemoving() && mListener != null) {
                            mListener.onProcessingStopped();
                            processing = false;
                            mListener.onAPIError(getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                            // The snackbar's retry action calls refreshConversations again; a null
                            // throwable message is replaced by a space.
                            mListener.displayErrorInSnackbar(getString(R.string.failure_when_fetching_all_conversations) + (t.getMessage() == null ? " " : t.getMessage()), () -> refreshConversations());
                        }
                    }
                });

            }
        }
    }

    /**
     * Requests page currentPage + 1 with 20 items and appends the results. The server's page
     * number becomes currentPage, currentPageSize grows by 20, and a response marked last stops
     * further loads until onResume resets the flag.
     */
    public void loadMoreConversations() {
        if(processing) { return; }
        if(mListener != null && hasMoreConversations) {
            mListener.onProcessingStarted();
            processing = true;
            final FragmentActivity activity = getActivity();
            if(activity instanceof ConversationActivity) {
                ConversationActivity conversationActivity = (ConversationActivity)activity;
                final String searchText = conversationActivity.searchText==null?"":conversationActivity.searchText;
                final String[] participantsFilter = conversationActivity.participantsFilter.toArray(new String[conversationActivity.participantsFilter.size()]);

                Call<ListUIConversationsResponse> allConversationsCall = conversationService.findUIConversations(false,searchText,participantsFilter, currentPage + 1, 20);
                allConversationsCall.enqueue(new Callback<ListUIConversationsResponse>() {
                    @Override
                    public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                        if (!isDetached() && !isRemoving() && mListener != null) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    List<UIConversation> conversationReqs = response.body().getContent();
                                    currentPage = response.body().getNumber();
                                    currentPageSize += 20;
                                    if (response.body().isLast()) {
                                        hasMoreConversations = false;
                                    }
                                    addConversationsToListViewModels(conversationReqs);
                                }
                                // Layout state is saved and restored around the full notification
                                // so the scroll position stays where it was while new rows appear.
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (layoutManager != null) {
                                    Parcelable state = layoutManager.onSaveInstanceState();
                                    adapter.notifyDataSetChanged();
                                    layoutManager.onRestoreInstanceState(state);
                                }
                            } else {
                                try {
                                    ResponseBody errorBodyStr = response.errorBody();
                                    if (errorBodyStr != null) {
                                        mListener.onAPIError(errorBodyStr.string());
                                    }
                                } catch (IOException ioException) {
                                    mListener.onAPIError(getString(R.string.error_when_fetching_all_conversations) + ioException.getMessage());
                                }
                            }
                            mListener.onProcessingStopped();
                            processing = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                        if (!isDetached() && !isRemoving() && mListener != null) {
                            mListener.onProcessingStopped();
                            processing = false;
                            mListener.onAPIError(getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                            // Retry repeats the load of the same next page, since currentPage has
                            // not changed.
                            mListener.displayErrorInSnackbar(getString(R.string.failure_when_fetching_all_conversations) + (t.getMessage() == null ? " " : t.getMessage()), () -> loadMoreConversations());
                        }
                    }
                });

            }
        }
    }

    /**
     * Initial and adapter-requested loads are both full refreshes.
     */
    public void populateConversations() {
        refreshConversations();
    }

    /**
     * Builds view models for one page and hands them to the adapter to append; an empty or null
     * page changes nothing.
     */
    private void addConversationsToListViewModels(List<UIConversation> conversations) {
        if (conversations != null && !conversations.isEmpty()) {
            List<ConversationListViewModel> conversationListViewModels = new ArrayList<>();

            for (UIConversation conversation : conversations) {
                ConversationListViewModel conversationListViewModel = new ConversationListViewModel(conversation);
                Utils.processListViewModel(context, conversationListViewModel, conversation);
                // Duplicates are dropped by the view model's equals, but only within this page,
                // not against rows already shown.
                if (!conversationListViewModels.contains(conversationListViewModel)) {
                    conversationListViewModels.add(conversationListViewModel);
                }
            }
            adapter.addConversationViewModels(conversationListViewModels);
        }
    }


    /**
     * A null list leaves the current view models untouched, while an empty list empties them. The
     * field is replaced rather than updated, so the change shows only once updateConversationsOnUI
     * builds a new adapter.
     */
    private void convertToConversationListViewModels(List<UIConversation> conversations) {
        if (conversations == null) {
            return;
        }
        if (conversations.isEmpty()) {
            conversationListViewModels = new ArrayList<>();
            return;
        }

        conversationListViewModels = new ArrayList<>();
        for (UIConversation conversation : conversations) {
            ConversationListViewModel conversationListViewModel = new ConversationListViewModel(conversation);
            Utils.processListViewModel(context, conversationListViewModel, conversation);
            if (!conversationListViewModels.contains(conversationListViewModel)) {
                conversationListViewModels.add(conversationListViewModel);
            }
        }
    }

    /**
     * Called from background tasks and network callbacks, so the UI work is posted to the
     * activity's UI thread; activity must already be set by onAttach.
     */
    private void updateConversationsOnUI() {
        activity.runOnUiThread(() -> {
            // In detail mode the selected conversation is looked up by id in the fresh list, the
            // global selection is replaced with the fresh instance and the detail screen opens,
            // instead of the list being redrawn.
            if (shouldShowDetail) {
                if (!conversations.isEmpty() && BondleApp.SELECTED_CONVERSATION != null) {
                    for (UIConversation c : conversations) {
                        if (c.getId().equals(BondleApp.SELECTED_CONVERSATION.getId())) {
                            BondleApp.SELECTED_CONVERSATION = c;
                            shouldShowDetail = false;
                            startActivity(new Intent(activity, ConversationDetailActivity.class));
                            mListener.onProcessingStopped();
                        }
                    }
                }
            } else {
                // A new adapter is built because the view model list was replaced, and the old
                // adapter still holds the previous list.
                adapter = new ClosedConversationRecyclerViewAdapter(context, conversationListViewModels, mListener, fragment);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
