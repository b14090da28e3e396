package com.ralnozo.bondle.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityCopyToConversationBinding;
import com.ralnozo.bondle.document.SelectConversationRecyclerViewAdapter;
import com.ralnozo.bondle.model.AddConversationMessageRequest;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts the text shared from another app (extra "message") as a message in the accepted
 * conversation the user picks, then opens that conversation.
 */
public class ShareTextToConversationActivity extends BaseAppCompatActivity {
    private ActivityCopyToConversationBinding binding;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCopyToConversationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setTitle(R.string.select_conversation);
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        message = getIntent().getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.message_should_not_be_empty, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        populateConversations();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void populateConversations() {
        binding.progressBar.setVisibility(View.VISIBLE);
        RetrofitServiceFactory.getConversationService().findAllUIConversations(true).enqueue(new Callback<ListUIConversationsResponse>() {
            @Override
            public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                binding.progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    List<UIConversation> accepted = new ArrayList<>();
                    for (UIConversation conversation : response.body().getConversations()) {
                        if (Boolean.TRUE.equals(conversation.getAccepted())) {
                            accepted.add(conversation);
                        }
                    }
                    binding.list.setAdapter(new SelectConversationRecyclerViewAdapter(accepted, ShareTextToConversationActivity.this,
                            (position, view) -> sendMessage(accepted.get(position))));
                }
            }

            @Override
            public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
            }
        });
    }

    void sendMessage(UIConversation conversation) {
        binding.progressBar.setVisibility(View.VISIBLE);
        RetrofitServiceFactory.getConversationService().addMessage(new AddConversationMessageRequest(conversation.getId(), message)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                binding.progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    BondleApp.SELECTED_CONVERSATION = conversation;
                    startActivity(new Intent(ShareTextToConversationActivity.this, ConversationDetailActivity.class));
                    finish();
                } else {
                    try {
                        Utils.handleError(binding.coordinatorLayout, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_adding_message) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_adding_message) + t.getMessage());
            }
        });
    }
}
