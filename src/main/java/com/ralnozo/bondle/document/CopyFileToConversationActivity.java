/*
 * Lets the user pick an accepted conversation as the destination for copying a file, then hands
 * the choice on to a folder picker. onCreate reads the file id, name, source folder id and a
 * copy-mode flag from the launching intent into a CopyFileToConversationDetails, then requests all
 * conversations from the server. Accepted conversations fill a list. Tapping one stores it in
 * BondleApp.SELECTED_CONVERSATION, adds its id to the details and starts ChooseFolderActivity with
 * them. When that activity reports success, this one finishes too.
 */
package com.ralnozo.bondle.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityCopyToConversationBinding;
import com.ralnozo.bondle.model.ListUIConversationsResponse;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CopyFileToConversationActivity extends BaseAppCompatActivity {
    private ActivityCopyToConversationBinding binding;
    private SelectConversationRecyclerViewAdapter conversationAdapter;
    private String folderId = null;
    CopyFileToConversationDetails details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCopyToConversationBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Id of file to copy.
        String fileId = getIntent().getStringExtra("fileIdKey");
        // Selected file name to copy.
        String fileNameToCopy = getIntent().getStringExtra("fileNameKey");
        // Id of folder the file to copy is in.
        String folderIdToCopy = getIntent().getStringExtra("folderIdKey");
        // copying from My Drive to a conversation?
        boolean isFromFolderToFolder = getIntent().getBooleanExtra("isFromFolderToFolder", false);

        // Built once per creation and shared with the click handler, which adds the conversation
        // id before sending it on.
        details = new CopyFileToConversationDetails();
        details.fileId = fileId;
        details.fileName = fileNameToCopy;
        details.copyFromMyDriveToConversation = isFromFolderToFolder;
        details.folderIdToCopy = folderIdToCopy;

        populateConversations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10004 is the request code used when ChooseFolderActivity is started. Any other result
        // code, such as a cancel, leaves this screen open.
        if (requestCode == 10004) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void populateConversations() {
        binding.progressBar.setVisibility(View.VISIBLE);
        Call<ListUIConversationsResponse> call = RetrofitServiceFactory.getConversationService()
                .findAllUIConversations(true);
        call.enqueue(new Callback<ListUIConversationsResponse>() {
            @Override
            public void onResponse(Call<ListUIConversationsResponse> call, Response<ListUIConversationsResponse> response) {
                if (response.isSuccessful()) {
                    ListUIConversationsResponse conversationsResponse = response.body();
                    if (conversationsResponse != null) {
                        List<UIConversation> uiConversations = new ArrayList<>();
                        List<UIConversation> conversations = conversationsResponse.getConversations();
                        // Only accepted conversations are offered; an empty server list still
                        // builds an empty adapter.
                        if (!conversations.isEmpty()) {
                            for (UIConversation conversation : conversations) {
                                if (conversation.getAccepted()) {
                                    uiConversations.add(conversation);
                                }
                            }
                        }
                        addUiConversation(uiConversations);
                    }
                }
                // Hidden after any response, including an unsuccessful one, which shows no
                // message.
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ListUIConversationsResponse> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                // The failure text is the string resource followed directly by the throwable's
                // message.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());

            }
        });
    }


    void addUiConversation(List<UIConversation> uiConversations) {
        // Each call creates a new adapter that replaces any previous one on the list.
        conversationAdapter = new SelectConversationRecyclerViewAdapter(uiConversations, this, new SelectConversationRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Stored in the app-wide field before its id is copied into details.
                BondleApp.SELECTED_CONVERSATION = conversationAdapter.getItem(position);
                details.conversationId = BondleApp.SELECTED_CONVERSATION.getId();
                if (BondleApp.SELECTED_CONVERSATION != null) {
                    Intent chooseFolder = new Intent(CopyFileToConversationActivity.this, ChooseFolderActivity.class);
                    chooseFolder.putExtra("selectFOlderForCopy", true);
                    // details is Serializable, so the whole request travels as one intent extra
                    // under "copyDetails".
                    chooseFolder.putExtra("copyDetails", details);
                    startActivityForResult(chooseFolder, 10004);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        binding.list.setLayoutManager(linearLayoutManager);
        binding.list.setAdapter(conversationAdapter);
        binding.list.setVerticalScrollBarEnabled(true);
    }
}
