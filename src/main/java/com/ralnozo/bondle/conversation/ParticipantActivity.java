/*
 * Lists who is in a conversation and lets an owner remove others. Each onResume fetches the
 * participants again, keeps only those who have not left, and works out from the full response
 * whether the signed-in user is an owner. The adapter reads participants and isCurrentUserOwner on
 * every bind, so notifyDataSetChanged after a load refreshes both the rows and which rows can be
 * swiped. A removal shows a blocking dialog and, on success, loads the list again.
 */
package com.ralnozo.bondle.conversation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityParticipantBinding;
import com.ralnozo.bondle.databinding.ParticipantsListHeaderBinding;
import com.ralnozo.bondle.databinding.ParticipantsListItemBinding;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.RemoveParticipantResponse;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the participants of the conversation given by the extra conversation_id, under a header
 * with their count. A row opens ParticipantDetailActivity; an owner can swipe another
 * participant's row to remove them.
 */
public class ParticipantActivity extends BaseAppCompatActivity {
    private ActivityParticipantBinding binding;
    private String conversationId;
    /**
     * Filled in place and cleared on each successful load; the adapter reads it directly and keeps
     * no copy.
     */
    private final List<Participant> participants = new ArrayList<>();
    /**
     * Recomputed on each successful load; it decides which rows can be swiped and is passed on to
     * the detail screen.
     */
    private boolean isCurrentUserOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityParticipantBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setTitle(R.string.participants);
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        conversationId = getIntent().getStringExtra("conversation_id");
        // The adapter is a field set up at construction, before onCreate runs, so it is ready
        // here; until the first load it shows only the header with a count of 0.
        binding.participantListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume fetches the list again each time the screen returns to the
        // foreground, for example after the detail screen closes.
        loadParticipants();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    void loadParticipants() {
        RetrofitServiceFactory.getConversationService().getAllParticipants(conversationId).enqueue(new Callback<List<Participant>>() {
            @Override
            public void onResponse(Call<List<Participant>> call, Response<List<Participant>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only a successful body replaces the list; on an error the old rows stay.
                    participants.clear();
                    isCurrentUserOwner = false;
                    for (Participant p : response.body()) {
                        // Participants who left are hidden but are still checked for ownership
                        // below.
                        if (!p.isLeft()) {
                            participants.add(p);
                        }
                        // The signed-in user's id is compared as a string with the participant's
                        // user id; with no user known the flag stays false.
                        if (p.isOwner() && BondleApp.USER != null && BondleApp.USER.getId().toString().equals(p.getUserId())) {
                            isCurrentUserOwner = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    try {
                        Utils.handleError(binding.coordinatorLayout, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Participant>> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + t.getMessage());
            }
        });
    }

    private static String displayName(Participant p) {
        String fullName = Utils.getFullNameFromFirstLast(p.getFirstName(), p.getLastName());
        // Falls back to the email address when the full name is empty.
        return TextUtils.isEmpty(fullName) ? p.getEmailAddress() : fullName;
    }

    /**
     * Passes the extras ParticipantDetailActivity reads, as ConversationDetailActivitiesFragment
     * does.
     */
    void openParticipantDetail(Participant p) {
        Intent intent = new Intent(this, ParticipantDetailActivity.class);
        intent.putExtra("email", p.getEmailAddress());
        intent.putExtra("displayName", displayName(p));
        intent.putExtra("avatar", p.getAvatar());
        intent.putExtra("owner", p.isOwner());
        intent.putExtra("accepted", p.getAccepted());
        // The detail screen gets the owner flag computed by the last load, not one for the
        // participant shown.
        intent.putExtra("isCurrentUserOwner", isCurrentUserOwner);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("participantId", p.getUserId());
        startActivity(intent);
    }

    void removeParticipant(Participant p) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.processing));
        // The dialog cannot be cancelled, so the screen is blocked until the call answers.
        pd.setCancelable(false);
        pd.show();
        RetrofitServiceFactory.getConversationService().removeParticipant(conversationId, p.getUserId()).enqueue(new Callback<RemoveParticipantResponse>() {
            @Override
            public void onResponse(Call<RemoveParticipantResponse> call, Response<RemoveParticipantResponse> response) {
                // Dismissed first in both callbacks, so the dialog never outlives the call.
                pd.dismiss();
                if (response.isSuccessful()) {
                    // The list is fetched again instead of dropping the row locally, so the count
                    // and owner flag are recomputed.
                    loadParticipants();
                } else {
                    try {
                        // Uses the handleError overload that takes the activity, not the
                        // coordinator layout used in loadParticipants.
                        Utils.handleError(ParticipantActivity.this, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_removing_participant) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<RemoveParticipantResponse> call, Throwable t) {
                pd.dismiss();
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_removing_participant) + t.getMessage());
            }
        });
    }

    /**
     * Position 0 is the header; position i > 0 is participants.get(i - 1).
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One extra row for the header, so an empty list still shows a single header row.
            return participants.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The header row has no item and returns null.
            return position == 0 ? null : participants.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from handing a header view to a participant row or the
            // reverse, which the bind calls in getView rely on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                ParticipantsListHeaderBinding header = convertView == null
                        ? ParticipantsListHeaderBinding.inflate(getLayoutInflater(), parent, false)
                        : ParticipantsListHeaderBinding.bind(convertView);
                // The count is followed by the singular string only for exactly 1; 0 or 3 take the
                // plural string.
                header.partipantListHeader.setText(participants.size() + " " + getString(
                        participants.size() == 1 ? R.string.participant_ : R.string.participants_));
                return header.getRoot();
            }
            Participant p = participants.get(position - 1);
            ParticipantsListItemBinding item = convertView == null
                    ? ParticipantsListItemBinding.inflate(getLayoutInflater(), parent, false)
                    : ParticipantsListItemBinding.bind(convertView);
            // The display name is rendered as HTML.
            item.participantItemName.setText(Utils.getHtmlContent(displayName(p)));
            item.participantItemEmail.setText(p.getEmailAddress());
            // Only an explicit true shows the added icon; null or false shows the clock.
            item.participantStatus.setImageResource(Boolean.TRUE.equals(p.getAccepted())
                    ? R.drawable.ic_icon_participant_added : R.drawable.ic_icon_clock);
            // Both branches set an image, so a recycled row never keeps the previous participant's
            // avatar.
            if (p.getAvatar() != null && !p.getAvatar().isEmpty()) {
                Glide.with(ParticipantActivity.this).load(p.getAvatar())
                        .placeholder(R.drawable.ic_icon_menu_contacts_orange).into(item.participantAvatar);
            } else {
                item.participantAvatar.setImageResource(R.drawable.ic_icon_menu_contacts_orange);
            }
            boolean self = BondleApp.USER != null && BondleApp.USER.getId().toString().equals(p.getUserId());
            // An owner may swipe every row but their own; for everyone else swiping is off on all
            // rows.
            item.swipeLayout.setSwipeEnabled(isCurrentUserOwner && !self);
            item.deleteButton.setOnClickListener(v -> {
                // The open row is closed before the removal request starts.
                item.swipeLayout.close();
                removeParticipant(p);
            });
            // The swipe layout takes the touches, so the row handles its own taps.
            item.background.setOnClickListener(v -> openParticipantDetail(p));
            return item.getRoot();
        }
    };
}
