/*
 * Binds conversation view models to list rows and sends row actions to the server. Two lists hold
 * the same element objects: one is what the RecyclerView shows, the other keeps every model ever
 * added, and both are sorted by the models' natural ordering. Each bound row gets a pin toggle
 * that calls markFavourite, whose success path runs updateFavorite and then
 * moveFavoriteConversation to re-sort and notify the shifted range. Rows for pending invitations
 * get accept and reject buttons that call the conversation service. Every network action is
 * bracketed by onProcessingStarted and onProcessingStopped on the ClosedConversationResponse
 * callback, which also receives errors and refresh requests.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.databinding.ConversationListItemBinding;
import com.ralnozo.bondle.model.ConversationListViewModel;
import com.ralnozo.bondle.model.FavouriteRequest;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosedConversationRecyclerViewAdapter extends RecyclerView.Adapter<ClosedConversationRecyclerViewAdapter.ConversationHolder> {

    /**
     * Used for Glide loads, toasts and string lookups, including inside network callbacks that run
     * after binding.
     */
    final Context mContext;
    /**
     * Used without null checks in every click and network callback, so it must be non-null before
     * any row is tapped.
     */
    ClosedConversationResponse closedConversationResponse;

    /**
     * onAPIError receives the raw error body text from the server, while onError receives a
     * localized prefix followed by the exception message.
     */
    public interface ClosedConversationResponse {
        void onError(String error);

        void onAPIError(String stringifiedAPIError);

        void onProcessingStarted();

        void onProcessingStopped();

        void onRefreshRequested();
    }

    private final ConversationService conversationService;
    /**
     * Rows currently displayed; position arguments from the RecyclerView index into this list, and
     * filter may replace its contents.
     */
    private final List<ConversationListViewModel> mConversationListViewModels;
    /**
     * Every model added so far. filter clears only the displayed list, so this one is not affected
     * by filtering.
     */
    private final List<ConversationListViewModel> mOriginalConversationListViewModels;

    /**
     * Skips models already present, as judged by equals through contains, so adding the same batch
     * twice does not duplicate rows. Both lists are re-sorted, but the adapter is not notified
     * here; that is left to the caller.
     */
    public void addConversationViewModels(List<ConversationListViewModel> conversationListViewModelList) {
        if (conversationListViewModelList != null) {
            for (ConversationListViewModel conversationViewModel : conversationListViewModelList) {
                if (!mConversationListViewModels.contains(conversationViewModel)) {
                    mConversationListViewModels.add(conversationViewModel);
                }
                if (!mOriginalConversationListViewModels.contains(conversationViewModel)) {
                    mOriginalConversationListViewModels.add(conversationViewModel);
                }
            }

            Collections.sort(mConversationListViewModels);
            Collections.sort(mOriginalConversationListViewModels);
        }
    }

    private final ClosedConversationFragment.OnListFragmentInteractionListener mListener;

    /**
     * Copies the incoming models into two new ArrayLists, so later adds and sorts do not change
     * the caller's list. The element objects themselves are shared between the copies. A null list
     * starts both copies empty.
     */
    public ClosedConversationRecyclerViewAdapter(Context context, List<ConversationListViewModel> conversationListViewModels, ClosedConversationFragment.OnListFragmentInteractionListener listener, ClosedConversationResponse closedConversationResponse) {
        mContext = context;

        mConversationListViewModels = new ArrayList<>();
        mOriginalConversationListViewModels = new ArrayList<>();

        if (conversationListViewModels != null) {
            mConversationListViewModels.addAll(conversationListViewModels);
            mOriginalConversationListViewModels.addAll(conversationListViewModels);
        }

        mListener = listener;

        // The service is fetched once here for accept and reject calls.
        conversationService = RetrofitServiceFactory.getConversationService();

        this.closedConversationResponse = closedConversationResponse;
    }

    @Override
    public long getItemId(int position) {
        // The model's int hashCode is widened to a long, so the id follows the model's hashCode
        // rather than its position.
        return mConversationListViewModels.get(position).hashCode();
    }

    @Override
    public @NonNull
    ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToParent leaves adding the row to the parent to the
        // RecyclerView.
        ConversationListItemBinding conversationListItemBinding = ConversationListItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ConversationHolder(conversationListItemBinding);
    }

    @Override
    public void onBindViewHolder(final @NonNull ConversationHolder holder, int position) {
        // Get the view model.
        final ConversationListViewModel conversationViewModel = mConversationListViewModels.get(position);

        final ConversationListItemBinding binding = holder.getBinding();

        // Holders are recycled, so the buttons are hidden on every bind. processAcceptAndReject
        // shows them again only for pending invitations; without this reset, a reused row could
        // keep another item's buttons.
        binding.conversationItemAccept.setVisibility(View.INVISIBLE);
        binding.conversationItemReject.setVisibility(View.INVISIBLE);

        String illustration = conversationViewModel.getTopic();
        // The model's drawable is set only when a topic exists. A non-null organization logo then
        // replaces it through Glide below.
        if (illustration != null) {
            binding.conversationIcon.setImageDrawable(conversationViewModel.getConversationIcon());
        }

        // A logo gets 32 px rounded corners and a visible grey stroke. Without a logo, the same
        // colour is used with alpha 00, so the stroke is fully transparent but the card keeps its
        // layout.
        if(conversationViewModel.getOrganizationLogo() != null) {
            Glide.with(mContext).load(conversationViewModel.getOrganizationLogo()).
                    transform(new RoundedCorners(32)).into(binding.conversationIcon);
            binding.logoCardView.setStrokeColor(Color.parseColor("#c4c4c8"));
        } else {
            binding.logoCardView.setStrokeColor(Color.parseColor("#00c4c4c8"));
        }

        // The mute icon shows for conversations the user is not subscribed to.
        if (!conversationViewModel.getSubscribed()) {
            binding.conversationMuteIcon.setVisibility(View.VISIBLE);
        } else {
            binding.conversationMuteIcon.setVisibility(View.GONE);
        }

        // Each listener sends the opposite of the current flag. The icon only changes after the
        // server confirms and updateFavorite re-sorts and rebinds the affected rows.
        if (conversationViewModel.isFavorite()) {
            binding.favourite.setImageResource(R.drawable.pin_filled);

            binding.favourite.setOnClickListener(view -> {
                markFavourite(false, conversationViewModel.getId());
                BondleApp.staticLogEvent("Favourite toggled off List");
            });
        } else {
            binding.favourite.setImageResource(R.drawable.pin_border);

            binding.favourite.setOnClickListener(view -> {
                markFavourite(true, conversationViewModel.getId());
                BondleApp.staticLogEvent("Favourite toggled on List");
            });
        }

        // Taps on the date and on the surrounding container are forwarded to the pin, so all three
        // areas toggle the favourite.
        binding.conversationLastActivityDate.setOnClickListener(view -> binding.favourite.callOnClick());
        binding.favouriteContainer.setOnClickListener(view -> binding.favourite.callOnClick());

        binding.conversationItemName.setText(illustration);
        binding.conversationLastActivityDate.setText(conversationViewModel.getLastActivityDateLabel());

        binding.conversationStatistics.setVisibility(View.VISIBLE);
        binding.conversationStatistics.setText(conversationViewModel.getLastActivityActionLabel());

        // Check if the invitation is not yet accepted. If it is not yet accepted,
        // display the name of the inviter and set up the Accept and Reject handlers.
        if (conversationViewModel.getAccepted() == null || conversationViewModel.getAccepted()) {
            // Invitation is either not applicable or is accepted.
            binding.conversationItemName.setMaxLines(1);
            binding.conversationItemName.setTextSize(18f);

            // Reached when getAccepted is null or true; the null check comes first so the Boolean
            // is never unboxed while null. A non-null state makes the name bold, and a null state
            // resets it to normal, which matters because the view may be recycled.
            if(conversationViewModel.getState() != null) {
                binding.conversationItemName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                binding.conversationItemName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

        } else {
            // A pending invitation uses two smaller lines, because the text becomes a sentence
            // naming the inviter and the topic.
            binding.conversationItemName.setMaxLines(2);
            binding.conversationItemName.setTextSize(14f);
            // Invitation is to be accepted.
            processAcceptAndReject(mContext, holder, conversationViewModel);
        }

        // Passes the card view, name view and model to the listener; a null listener makes the tap
        // do nothing.
        binding.getRoot().setOnClickListener(view -> {
            if (null != mListener) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                mListener.onListFragmentInteraction(binding.conversationListItemCardView, binding.conversationItemName, conversationViewModel);
            }
        });
    }

    /**
     * Holds the generated binding so onBindViewHolder can reach row views without lookups.
     */
    static class ConversationHolder extends RecyclerView.ViewHolder {

        private final ConversationListItemBinding binding;

        public ConversationListItemBinding getBinding() {
            return binding;
        }

        ConversationHolder(ConversationListItemBinding conversationListItemBinding) {
            //noinspection ConstantConditions
            super(conversationListItemBinding.getRoot());
            binding = conversationListItemBinding;
        }
    }

    @Override
    public int getItemCount() {
        return mConversationListViewModels.size();
    }

    /**
     * Sets the flag locally without calling the server, for changes that arrive from elsewhere.
     * IDs match case-insensitively, and only the first match in each list is updated. Both lists
     * hold the same element objects, so setFavorite on one is also seen through the other; each
     * list is still re-sorted separately because their orders are independent.
     */
    public void updateFavorite(String conversationId, boolean isFavorite) {
        // The first loop updates the displayed list and the second updates the full list. Each
        // loop stops at its first case-insensitive id match.
        for (int i = 0; i < mConversationListViewModels.size(); i++) {
            if (mConversationListViewModels.get(i).getId().equalsIgnoreCase(conversationId)) {
                mConversationListViewModels.get(i).setFavorite(isFavorite);
                moveFavoriteConversation(mConversationListViewModels, i);
                break;
            }
        }

        for (int i = 0; i < mOriginalConversationListViewModels.size(); i++) {
            if (mOriginalConversationListViewModels.get(i).getId().equalsIgnoreCase(conversationId)) {
                mOriginalConversationListViewModels.get(i).setFavorite(isFavorite);
                moveFavoriteConversation(mOriginalConversationListViewModels, i);
                break;
            }
        }
    }

    /**
     * Replaces the plain topic text with an HTML sentence whose topic is wrapped in bold tags,
     * shows the accept and reject buttons, and hides the statistics line. Each button starts its
     * own service call.
     */
    private void processAcceptAndReject(Context context, final ConversationHolder holder, UIConversation uiConversation) {
        final String conversationId = uiConversation.getId();

        final ConversationListItemBinding binding = holder.getBinding();

        if (uiConversation.getInviterName() != null) {
            String inviterName = uiConversation.getInviterName();
            // From API level N onward, the fromHtml overload with FROM_HTML_MODE_LEGACY is used;
            // older levels only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.conversationItemName.setText(Html.fromHtml(inviterName + " "
                        + context.getString(R.string.has_invited_you_to_join) +
                        " <b>" + uiConversation.getTopic() + "</b>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                binding.conversationItemName.setText(Html.fromHtml(inviterName + " "
                        + context.getString(R.string.has_invited_you_to_join) +
                        " <b>" + uiConversation.getTopic() + "</b>"));
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.conversationItemName.setText(Html.fromHtml(context.getString(R.string.you_are_invited_to_join)
                        + " <b>" + uiConversation.getTopic() + "</b>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                binding.conversationItemName.setText(Html.fromHtml(context.getString(R.string.you_are_invited_to_join)
                        + " <b>" + uiConversation.getTopic() + "</b>"));
            }
        }

        binding.conversationItemAccept.setVisibility(View.VISIBLE);
        binding.conversationItemReject.setVisibility(View.VISIBLE);
        binding.conversationStatistics.setVisibility(View.GONE);

        binding.conversationItemAccept.setOnClickListener(v -> {
            closedConversationResponse.onProcessingStarted();
            // On success, a toast is shown and a refresh is requested. On an error response, the
            // body text goes to onAPIError. onProcessingStopped runs on every path, including
            // onFailure, so it always balances the onProcessingStarted call above.
            conversationService.acceptInvitation(conversationId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    try {
                        if (response.isSuccessful()) {
                            Toast.makeText(mContext, context.getString(R.string.you_are_added_to_the_conversation), Toast.LENGTH_LONG).show();
                            closedConversationResponse.onRefreshRequested();
                        } else {
                            // A null error body reports nothing, but processing is still stopped
                            // below. Reading the body with string can throw IOException, which is
                            // sent to onError instead.
                            ResponseBody errorResponse = response.errorBody();
                            if (errorResponse != null) {
                                String responseString = errorResponse.string();
                                closedConversationResponse.onAPIError(responseString);
                            }
                        }
                    } catch (IOException e) {
                        closedConversationResponse.onError(context.getString(R.string.error_when_accepting_the_invitation) + e.getMessage());
                    }
                    closedConversationResponse.onProcessingStopped();
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    closedConversationResponse.onError(context.getString(R.string.failure_when_accepting_the_invitation) + t.getMessage());
                    closedConversationResponse.onProcessingStopped();
                }
            });
        });

        binding.conversationItemReject.setOnClickListener(v -> {
            closedConversationResponse.onProcessingStarted();
            // Mirrors the accept flow, with rejection strings and the reject endpoint.
            conversationService.rejectInvitation(conversationId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    try {
                        if (response.isSuccessful()) {
                            Toast.makeText(context, context.getString(R.string.you_are_rejected_from_the_conversation), Toast.LENGTH_LONG).show();
                            closedConversationResponse.onRefreshRequested();
                        } else {
                            ResponseBody errorResponse = response.errorBody();
                            if (errorResponse != null) {
                                String responseString = errorResponse.string();
                                closedConversationResponse.onAPIError(responseString);
                            }
                        }
                    } catch (IOException e) {
                        closedConversationResponse.onError(context.getString(R.string.error_when_rejecting_the_conversation) + e.getMessage());
                    }
                    closedConversationResponse.onProcessingStopped();
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    closedConversationResponse.onError(context.getString(R.string.error_when_rejecting_the_conversation) + t.getMessage());
                    closedConversationResponse.onProcessingStopped();
                }
            });
        });
    }

    /**
     * Wraps the single id in a list for the request body. On success, the change is applied
     * locally through updateFavorite; on failure, the local flag is left unchanged.
     */
    private void markFavourite(boolean isFavorite, String conversationId) {
        FavouriteRequest favouriteRequest = new FavouriteRequest();
        ArrayList<String> conversationIds = new ArrayList<>();
        conversationIds.add(conversationId);

        favouriteRequest.setConversationIds(conversationIds);
        favouriteRequest.setFavorite(isFavorite);
        closedConversationResponse.onProcessingStarted();
        RetrofitServiceFactory.getConversationService().markFavouriteConversation(favouriteRequest).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Processing is stopped before the response is handled in both callbacks, so an
                // exception while reading the error body cannot leave the indicator running.
                closedConversationResponse.onProcessingStopped();

                if (response.isSuccessful()) {
                    updateFavorite(conversationId, isFavorite);
                } else {
                    try {
                        ResponseBody errorResponse = response.errorBody();
                        if (errorResponse != null) {
                            String responseString = errorResponse.string();
                            closedConversationResponse.onAPIError(responseString);
                        }
                    } catch (IOException e) {
                        closedConversationResponse.onError(mContext.getString(R.string.error_) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                closedConversationResponse.onProcessingStopped();
                closedConversationResponse.onError(mContext.getString(R.string.failure_when_accepting_the_invitation) + t.getMessage());
            }
        });
    }

    /**
     * Remembers the element at its old index, sorts the list, then uses indexOf, which relies on
     * equals, to find where it landed. The method is synchronized because updateFavorite calls it
     * once for each list.
     */
    private synchronized void moveFavoriteConversation(List<ConversationListViewModel> conversationListViewModels, int parentPosition) {
        ConversationListViewModel conversationListViewModel = conversationListViewModels.get(parentPosition);
        Collections.sort(conversationListViewModels);
        int newPosition = conversationListViewModels.indexOf(conversationListViewModel);

        // Notifies the whole span between the old and new indices, inclusive. For example, old
        // position 5 and new position 1 give notifyItemRangeChanged(1, 5), which covers rows 1 to
        // 5, because every row in between has shifted by one.
        notifyItemRangeChanged(Math.min(newPosition, parentPosition), Math.abs(newPosition - parentPosition) + 1);
    }

    // Builds a callback that would refill the list with conversations whose topic
    // contains the given text; the callback is never enqueued.
    public void filter(final String topic, final String[] state) {

        // If this callback ran, it would rebuild only the displayed list, leaving the full list
        // unchanged.
        new Callback<ListUIConversationsResponse>() {

            @Override
            public void onResponse(@NonNull Call<ListUIConversationsResponse> call, @NonNull Response<ListUIConversationsResponse> response) {
                if (response.isSuccessful()) {
                    ListUIConversationsResponse listResponse = response.body();
                    if (listResponse != null) {
                        List<UIConversation> results = listResponse.getContent();

                        // The displayed rows are cleared before the results are scanned, so an
                        // empty result leaves the list empty.
                        mConversationListViewModels.clear();

                        for (UIConversation uiConversation : results) {
                            // Each topic is lowercased with the default locale, and the topic
                            // argument is compared as given.
                            if (uiConversation.getTopic().toLowerCase(Locale.getDefault()).contains(topic)) {
                                ConversationListViewModel conversationViewModel = new ConversationListViewModel(uiConversation);
                                Utils.processListViewModel(mContext, conversationViewModel, uiConversation);
                                mConversationListViewModels.add(conversationViewModel);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ListUIConversationsResponse> call, @NonNull Throwable t) {
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so onCreateViewHolder ignores viewType.
        return 1;
    }
}
