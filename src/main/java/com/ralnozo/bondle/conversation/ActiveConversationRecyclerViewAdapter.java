/*
 * Shows the conversation list in a RecyclerView and sends the network calls for pinning a
 * conversation and for accepting or rejecting an invitation. Each ConversationListViewModel
 * becomes one ConversationListItemBinding row. Two lists are kept: mConversationListViewModels is
 * displayed and indexed by position, and mOriginalConversationListViewModels receives the same
 * additions, subscription changes and favourite changes. Network progress and errors go to
 * ActiveConversationResponse, and row taps and invitation results go to the fragment listener.
 * Binding a row near the end posts a LoadMoreConversationEvent on the EventBus to request the next
 * page.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.ConversationSubscriptionEvent;
import com.ralnozo.bondle.common.events.LoadMoreConversationEvent;
import com.ralnozo.bondle.databinding.ConversationListItemBinding;
import com.ralnozo.bondle.model.ConversationListViewModel;
import com.ralnozo.bondle.model.FavouriteRequest;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ConversationListViewModel}.
 */
public class ActiveConversationRecyclerViewAdapter extends RecyclerView.Adapter<ActiveConversationRecyclerViewAdapter.ConversationHolder> {

    final Context mContext;
    final ActiveConversationFragment.OnListFragmentInteractionListener mListener;
    final ActiveConversationResponse activeConversationResponse;
    /**
     * The displayed list: every position that RecyclerView passes in indexes into this list.
     */
    private final List<ConversationListViewModel> mConversationListViewModels;
    /**
     * Gets the same additions and status changes as the displayed list, but binding and item
     * counts never read it.
     */
    private final List<ConversationListViewModel> mOriginalConversationListViewModels;
    private final ConversationService conversationService;

    /**
     * Both lists copy the given items, so later adds or removes on the caller's list do not reach
     * the adapter; a null list leaves both empty.
     */
    ActiveConversationRecyclerViewAdapter(Context context, List<ConversationListViewModel> conversationListViewModelList,
                                          ActiveConversationFragment.OnListFragmentInteractionListener listener, ActiveConversationResponse activeConversationResponse) {
        mContext = context;
        mConversationListViewModels = new ArrayList<>();
        mOriginalConversationListViewModels = new ArrayList<>();

        if (conversationListViewModelList != null) {
            mConversationListViewModels.addAll(conversationListViewModelList);
            mOriginalConversationListViewModels.addAll(conversationListViewModelList);
        }

        mListener = listener;

        // Fetched once here and used by the accept and reject handlers; markFavourite asks the
        // factory again on each call.
        conversationService = RetrofitServiceFactory.getConversationService();
        this.activeConversationResponse = activeConversationResponse;
    }

    /**
     * Merges a page of results: contains() (equals) skips models already present, so a repeated
     * page adds no duplicate rows. Both lists are then re-sorted by the models' natural order. A
     * null argument is ignored, and no change notification is sent here.
     */
    public void addConversationViewModels(List<ConversationListViewModel> conversationListViewModels) {
        if (conversationListViewModels != null) {
            for (ConversationListViewModel conversationListViewModel : conversationListViewModels) {
                if (!mConversationListViewModels.contains(conversationListViewModel)) {
                    mConversationListViewModels.add(conversationListViewModel);
                }

                if (!mOriginalConversationListViewModels.contains(conversationListViewModel)) {
                    mOriginalConversationListViewModels.add(conversationListViewModel);
                }
            }
            Collections.sort(mConversationListViewModels);
            Collections.sort(mOriginalConversationListViewModels);
        }
    }

    /**
     * Ids are matched with contentEquals and there is no break, so every matching entry is
     * updated; only rows in the displayed list are redrawn, at their own positions.
     */
    public void updateNotificationStatus(ConversationSubscriptionEvent subscriptionEvent) {
        for (int i = 0; i < mOriginalConversationListViewModels.size(); i++) {
            if (mOriginalConversationListViewModels.get(i).getId().contentEquals(subscriptionEvent.getId())) {
                mOriginalConversationListViewModels.get(i).setSubscribed(subscriptionEvent.isSubscribed());
            }
        }

        for (int i = 0; i < mConversationListViewModels.size(); i++) {
            if (mConversationListViewModels.get(i).getId().contentEquals(subscriptionEvent.getId())) {
                mConversationListViewModels.get(i).setSubscribed(subscriptionEvent.isSubscribed());
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        final ConversationListItemBinding binding = ConversationListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ConversationHolder(binding);

    }

    @Override
    public void onBindViewHolder(final ConversationHolder holder, final int position) {

        // Ask for the next page shortly before the end of the list is reached
        if (position == (mConversationListViewModels.size() - 8)) {
            // With 30 items, this fires when position 22 is bound and again each time that row is
            // rebound; a list with fewer than 8 items never reaches it.
            EventBus.getDefault().post(new LoadMoreConversationEvent());
        }
        final ConversationListViewModel conversationViewModel = mConversationListViewModels.get(position);
        final ConversationListItemBinding binding = holder.getBinding();

        // Holders are recycled, so the invitation buttons are reset first; processAcceptAndReject
        // shows them again only for pending invitations.
        binding.conversationItemAccept.setVisibility(View.INVISIBLE);
        binding.conversationItemReject.setVisibility(View.INVISIBLE);

        // Cancels any Glide load still pending on this recycled view, so a previous row's logo
        // cannot land on this one.
        Glide.with(mContext).clear(binding.conversationIcon);
        String topic = conversationViewModel.getTopic();
        if (topic != null) {
            binding.conversationIcon.setImageDrawable(conversationViewModel.getConversationIcon());

            // An unread count above zero shows the dot, uses the darker 80-alpha text colours and
            // makes the statistics bold italic; otherwise it uses the 60-alpha colours and plain
            // italic.
            if (conversationViewModel.getState() != null && conversationViewModel.getState().getUnreadCount() > 0) {
                binding.unreadMessageDot.setVisibility(View.VISIBLE);
                binding.conversationStatistics.setTextColor(mContext.getColor(R.color.text_color_black_alpha_80));
                binding.conversationLastActivityDate.setTextColor(mContext.getColor(R.color.text_color_black_alpha_80));
                binding.conversationStatistics.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            } else {
                binding.unreadMessageDot.setVisibility(View.GONE);
                binding.conversationStatistics.setTextColor(mContext.getColor(R.color.text_color_black_alpha_60));
                binding.conversationLastActivityDate.setTextColor(mContext.getColor(R.color.text_color_black_alpha_60));
                binding.conversationStatistics.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            }
        }

        // The pin icon shows the current state and a tap sends the opposite; the list only
        // reorders after the server confirms, through updateFavorite.
        if (conversationViewModel.isFavorite()) {
            binding.favourite.setImageResource(R.drawable.pin_filled);
            binding.favourite.setOnClickListener(v -> {
                markFavourite(false, conversationViewModel.getId());
                BondleApp.staticLogEvent("Favourite toggled off List");
            });
        } else {
            binding.favourite.setImageResource(R.drawable.pin_border);
            binding.favourite.setOnClickListener(v -> {
                markFavourite(true, conversationViewModel.getId());
                BondleApp.staticLogEvent("Favourite toggled on List");
            });
        }
        // The date label and the container forward taps to the pin, so the whole area works as one
        // target.
        binding.conversationLastActivityDate.setOnClickListener(v -> binding.favourite.callOnClick());
        binding.favouriteContainer.setOnClickListener(v -> binding.favourite.callOnClick());
        // With a logo, Glide replaces the drawable set above, rounds its corners with radius 32
        // and the card gets a grey stroke. Without one, the eight-digit colour has zero alpha, so
        // the stroke is transparent.
        if (conversationViewModel.getOrganizationLogo() != null) {
            Glide.with(mContext)
                    .load(conversationViewModel.getOrganizationLogo())
                    .transform(new RoundedCorners(32))
                    .into(binding.conversationIcon);
            binding.logoCardView.setStrokeColor(Color.parseColor("#c4c4c8"));
        } else {
            binding.logoCardView.setStrokeColor(Color.parseColor("#00c4c4c8"));
        }

        // The mute icon appears only when the user is not subscribed.
        if (!conversationViewModel.getSubscribed())
            binding.conversationMuteIcon.setVisibility(View.VISIBLE);
        else
            binding.conversationMuteIcon.setVisibility(View.GONE);

        binding.conversationItemName.setText(topic);
        binding.conversationItemName.setSelected(true);
        binding.conversationLastActivityDate.setText(conversationViewModel.getLastActivityDateLabel());
        binding.conversationStatistics.setVisibility(View.VISIBLE);
        binding.conversationStatistics.setText(conversationViewModel.getLastActivityActionLabel());

        // getAccepted is a Boolean: only an explicit false counts as a pending invitation, and
        // null or true are drawn as joined. Pending rows get their name replaced by the invitation
        // text; other rows are bold when unread.
        Boolean isAccepted = conversationViewModel.getAccepted();
        if (isAccepted != null && !isAccepted) {
            processAcceptAndReject(mContext, holder, conversationViewModel);
        } else if (conversationViewModel.getState() != null && conversationViewModel.getState().getUnreadCount() > 0) {
            binding.conversationItemName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            binding.conversationItemName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // Nothing happens without a listener. Otherwise the card and name views go to the
        // listener, then the unread count is zeroed locally and the row is rebound, so it looks
        // read without a reload.
        binding.getRoot().setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(binding.conversationListItemCardView, binding.conversationItemName, conversationViewModel);
                if (conversationViewModel.getState() != null && conversationViewModel.getState().getUnreadCount() > 0) {
                    conversationViewModel.getState().setUnreadCount(0L);
                    notifyItemChanged(position);
                }
            }
        });

    }

    /**
     * Ids are compared ignoring case and only the first match in each list is changed;
     * moveFavoriteConversation then re-sorts that list and redraws the moved range.
     */
    public void updateFavorite(String conversationId, boolean newFavorite) {
        // Update the latest Favorite Status
        for (int i = 0; i < mConversationListViewModels.size(); i++) {
            if (mConversationListViewModels.get(i).getId().equalsIgnoreCase(conversationId)) {
                mConversationListViewModels.get(i).setFavorite(newFavorite);
                moveFavoriteConversation(mConversationListViewModels, i, newFavorite);
                break;
            }
        }

        for (int i = 0; i < mOriginalConversationListViewModels.size(); i++) {
            if (mOriginalConversationListViewModels.get(i).getId().equalsIgnoreCase(conversationId)) {
                mOriginalConversationListViewModels.get(i).setFavorite(newFavorite);
                moveFavoriteConversation(mOriginalConversationListViewModels, i, newFavorite);
                break;
            }
        }
    }

    /**
     * Sends a one-id FavouriteRequest. onProcessingStarted runs before the call and
     * onProcessingStopped runs first in both callbacks. On success the local lists are updated; an
     * error body's text goes to onAPIError, and an IOException while reading it goes to onError.
     */
    private void markFavourite(final boolean newFavoriteStatus, final String conversationId) {
        FavouriteRequest favoriteRequest = new FavouriteRequest();
        ArrayList<String> conversationIdList = new ArrayList<>();
        conversationIdList.add(conversationId);

        favoriteRequest.setConversationIds(conversationIdList);
        favoriteRequest.setFavorite(newFavoriteStatus);
        activeConversationResponse.onProcessingStarted();
        RetrofitServiceFactory.getConversationService()
                .markFavouriteConversation(favoriteRequest)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        activeConversationResponse.onProcessingStopped();
                        if (response.isSuccessful()) {
                            updateFavorite(conversationId, newFavoriteStatus);
                        } else {
                            try {
                                ResponseBody responseBody = response.errorBody();
                                if (responseBody != null) {
                                    activeConversationResponse.onAPIError(responseBody.string());
                                }
                            } catch (IOException e) {
                                activeConversationResponse.onError(mContext.getString(R.string.error_) + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        activeConversationResponse.onProcessingStopped();
                        activeConversationResponse.onError(mContext.getString(R.string.failure_when_accepting_the_invitation) + t.getMessage());
                    }
                });

    }

    /**
     * Finds the model's place after sorting with indexOf. Pinning expects the model to move up and
     * unpinning to move down, so the count covers every row between the old and new slots.
     * Example: pinning index 5 that sorts to 1 gives notifyItemRangeChanged(1, 5), and unpinning
     * index 1 that sorts to 5 gives (1, 5).
     */
    private synchronized void moveFavoriteConversation(List<ConversationListViewModel> conversationListViewModels, int index, boolean newFavoriteStatus) {
        ConversationListViewModel tempConversationListViewModel = conversationListViewModels.get(index);
        Collections.sort(conversationListViewModels);

        int newIndex = conversationListViewModels.indexOf(tempConversationListViewModel);

        if (newFavoriteStatus) {
            notifyItemRangeChanged(newIndex, index - newIndex + 1);
        } else {
            notifyItemRangeChanged(index, newIndex - index + 1);
        }
    }

    /**
     * Builds the invitation text with the topic in bold and shows the accept and reject buttons in
     * place of the statistics line. The topic and inviter name are HTML-encoded, so characters
     * such as < show literally. A null topic becomes the text "null" through String.valueOf.
     */
    private void processAcceptAndReject(final Context context, final ConversationHolder holder, final UIConversation conversation) {
        final String id = conversation.getId();
        ConversationListItemBinding binding = holder.getBinding();
        // Escape user-provided text before it is rendered as HTML
        String topic = TextUtils.htmlEncode(String.valueOf(conversation.getTopic()));

        if (conversation.getInviterName() != null) {
            String inviterName = TextUtils.htmlEncode(conversation.getInviterName());
            // From API 24 the two-argument fromHtml is used in legacy mode. Older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                binding.conversationItemName.setText(Html.fromHtml(inviterName + " " + context.getString(R.string.has_invited_you_to_join) + " <b>" + topic + "</b>", Html.FROM_HTML_MODE_LEGACY));
            else
                binding.conversationItemName.setText(Html.fromHtml(inviterName + " " + context.getString(R.string.has_invited_you_to_join) + " <b>" + topic + "</b>"));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                binding.conversationItemName.setText(Html.fromHtml(context.getString(R.string.you_are_invited_to_join) + " <b>" + topic + "</b>", Html.FROM_HTML_MODE_LEGACY));
            else
                binding.conversationItemName.setText(Html.fromHtml(context.getString(R.string.you_are_invited_to_join) + " <b>" + topic + "</b>"));
        }

        // Shown here and hidden again at the start of every bind, so only pending rows keep them.
        binding.conversationItemAccept.setVisibility(View.VISIBLE);
        binding.conversationItemReject.setVisibility(View.VISIBLE);
        binding.conversationStatistics.setVisibility(View.GONE);

        // On any HTTP response, SELECTED_CONVERSATION is set and onAccepted is called before
        // success is checked. Success shows a toast and requests a refresh. onProcessingStopped
        // runs last on both the response and the failure path.
        binding.conversationItemAccept.setOnClickListener(v -> {
            activeConversationResponse.onProcessingStarted();
            this.conversationService.acceptInvitation(id).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    BondleApp.SELECTED_CONVERSATION = conversation;
                    mListener.onAccepted();
                    try {
                        if (response.isSuccessful()) {
                            Toast.makeText(mContext, context.getString(R.string.you_are_added_to_the_conversation), Toast.LENGTH_LONG).show();
                            activeConversationResponse.onRefreshRequested();
                        } else {
                            ResponseBody responseBody = response.errorBody();
                            if (responseBody != null) {
                                activeConversationResponse.onAPIError(responseBody.string());
                            }
                        }
                    } catch (IOException e) {
                        activeConversationResponse.onError(context.getString(R.string.error_when_accepting_the_invitation) + e.getMessage());
                    }
                    activeConversationResponse.onProcessingStopped();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    activeConversationResponse.onError(context.getString(R.string.failure_when_accepting_the_invitation) + t.getMessage());
                    activeConversationResponse.onProcessingStopped();
                }
            });
        });

        // Mirrors the accept flow: onRejected runs on any HTTP response, a success toasts and
        // requests a refresh, and processing is stopped last.
        binding.conversationItemReject.setOnClickListener(v -> {
            activeConversationResponse.onProcessingStarted();
            this.conversationService.rejectInvitation(id).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    mListener.onRejected();
                    try {
                        if (response.isSuccessful()) {
                            Toast.makeText(context, R.string.you_are_rejected_from_the_conversation, Toast.LENGTH_LONG).show();
                            activeConversationResponse.onRefreshRequested();
                        } else {
                            ResponseBody responseBody = response.errorBody();
                            if (responseBody != null) {
                                activeConversationResponse.onAPIError(responseBody.string());
                            }
                        }
                    } catch (IOException e) {
                        activeConversationResponse.onError(context.getString(R.string.error_when_rejecting_the_conversation) + e.getMessage());
                    }
                    activeConversationResponse.onProcessingStopped();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    activeConversationResponse.onError(context.getString(R.string.error_when_rejecting_the_conversation) + t.getMessage());
                    activeConversationResponse.onProcessingStopped();
                }
            });
        });

    }

    /**
     * The id comes from the model's hashCode widened to long, not from the row position.
     */
    @Override
    public long getItemId(int position) {
        if (mConversationListViewModels == null)
            return 0;
        else
            return mConversationListViewModels.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type serves all positions.
        return 1;
    }

    @Override
    public int getItemCount() {
        return (mConversationListViewModels == null) ? 0 : mConversationListViewModels.size();
    }

    public void filter(String constraint, String[] filterIds) {
    }

    /**
     * Implemented by the host. Each network action calls onProcessingStarted before the request
     * and onProcessingStopped after its response or failure. onAPIError gets a server error body's
     * text, and onError gets a local message plus the exception text.
     */
    public interface ActiveConversationResponse {

        void onProcessingStarted();

        void onError(String message);

        void onAPIError(String message);

        void onRefreshRequested();

        void onProcessingStopped();
    }

    /**
     * Keeps the row's binding so onBindViewHolder reaches the views without looking them up.
     */
    static class ConversationHolder extends RecyclerView.ViewHolder {

        private final ConversationListItemBinding binding;

        ConversationHolder(ConversationListItemBinding conversationListItemBinding) {
            super(conversationListItemBinding.getRoot());
            binding = conversationListItemBinding;
        }

        public ConversationListItemBinding getBinding() {
            return binding;
        }
    }
}
