package com.ralnozo.bondle.conversation;

import android.view.View;
import android.widget.AdapterView;

import com.ralnozo.bondle.model.File;

/**
 * Routes message list clicks from the adapter to the fragment.
 */
abstract class ConversationDetailActivitiesFragment$4 implements BaseMessageAdapter.MessageSelectedListener {
    final ConversationDetailActivitiesFragment fragment;

    ConversationDetailActivitiesFragment$4(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment) {
        this.fragment = conversationDetailActivitiesFragment;
    }

    @Override
    public void onClick(int i, View view, View view2) {
        // view2 must be an AdapterView or the cast throws. The item id is always passed as 0.
        this.fragment.onItemClick((AdapterView) view2, view, i, 0);
    }

    @Override
    public void goToQuoteMessage(int i) {
        this.fragment.binding.list.smoothScrollToPosition(i);
        this.fragment.messageAdapter.setSelection(i);
        // Redraws all rows so the new selection shows.
        this.fragment.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void goToMessage(String str) {
        // The target id and highlight flag are set before the refresh so that it sees them.
        this.fragment.scrollToMessageId = str;
        this.fragment.highLightSelectedMessage = true;
        this.fragment.onRefresh();
    }

    @Override
    public void openParticipant(String str) {
        this.fragment.openParticipantDetail(str);
    }

    @Override
    public void deleteFile(File file) {
        this.fragment.deleteFilePermanently(file);
    }
}
