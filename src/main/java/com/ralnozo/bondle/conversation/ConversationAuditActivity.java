/*
 * Shows the audit history of the selected conversation. It inflates the layout and publishes the
 * coordinator layout so the fragment can show its messages there. It closes at once when no
 * conversation is selected, otherwise titles the toolbar with the topic, and adds the fragment
 * only on a first creation.
 */
package com.ralnozo.bondle.conversation;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityConversationAuditBinding;

/**
 * Hosts ConversationDetailAuditHistoryFragment for BondleApp.SELECTED_CONVERSATION. The fragment
 * shows its errors on the public coordinatorLayout.
 */
public class ConversationAuditActivity extends BaseAppCompatActivity {
    public CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityConversationAuditBinding binding = ActivityConversationAuditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Assigned before the null check, so the field is already set even on the path that
        // finishes right away.
        coordinatorLayout = binding.coordinatorLayout;
        // The fragment reads the conversation from BondleApp.SELECTED_CONVERSATION.
        if (BondleApp.SELECTED_CONVERSATION == null) {
            // With no selected conversation there is nothing to show, and the getTopic call below
            // would throw a NullPointerException.
            finish();
            return;
        }
        binding.toolbar.setTitle(BondleApp.SELECTED_CONVERSATION.getTopic());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On a re-creation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, new ConversationDetailAuditHistoryFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes this screen; no parent activity is started.
        finish();
        return true;
    }
}
