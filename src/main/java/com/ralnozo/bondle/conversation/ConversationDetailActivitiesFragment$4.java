/*
 * Forwards message list events from BaseMessageAdapter to the fragment it was built with. These
 * events are row clicks, jumps to a quoted message, jumps to a message by id, opening a
 * participant and permanent file deletion. The class is abstract, so a subclass must supply any
 * listener methods not implemented here.
 */
package com.ralnozo.bondle.conversation;

import android.view.View;
import android.widget.AdapterView;

import com.ralnozo.bondle.model.File;

abstract class ConversationDetailActivitiesFragment$4 implements BaseMessageAdapter.MessageSelectedListener {
    final ConversationDetailActivitiesFragment fragment;

    ConversationDetailActivitiesFragment$4(ConversationDetailActivitiesFragment conversationDetailActivitiesFragment) {
        this.fragment = conversationDetailActivitiesFragment;
    }

    @Override
    public void onClick(int position, View row, View parent) {
        // parent must be an AdapterView or the cast throws. The item id is always passed as 0.
        this.fragment.onItemClick((AdapterView) parent, row, position, 0);
    }

    @Override
    public void goToQuoteMessage(int position) {
        // The quoted message is already at this list position. The list scrolls to it, marks it
        // selected, then notifyDataSetChanged redraws the rows so the selection shows.
        this.fragment.binding.list.smoothScrollToPosition(position);
        this.fragment.messageAdapter.setSelection(position);
        this.fragment.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void goToMessage(String messageId) {
        // Both the target id and the highlight flag are set before onRefresh, so they are already
        // in place when the refresh runs.
        this.fragment.scrollToMessageId = messageId;
        this.fragment.highLightSelectedMessage = true;
        this.fragment.onRefresh();
    }

    @Override
    public void openParticipant(String userId) {
        this.fragment.openParticipantDetail(userId);
    }

    @Override
    public void deleteFile(File file) {
        this.fragment.deleteFilePermanently(file);
    }
}
