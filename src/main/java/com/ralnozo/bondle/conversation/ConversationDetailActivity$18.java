/*
 * Supplies the conversation screen's pager with four fragments that the activity already holds, so
 * the adapter never creates fragments itself.
 */
package com.ralnozo.bondle.conversation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class ConversationDetailActivity$18 extends FragmentPagerAdapter {
    final ConversationDetailActivity activity;

    ConversationDetailActivity$18(ConversationDetailActivity conversationDetailActivity, FragmentManager fragmentManager, int i) {
        super(fragmentManager, i);
        this.activity = conversationDetailActivity;
    }

    @Override
    public Fragment getItem(int i) {
        // Index 0 returns activities, 1 messaging and 2 tasks. Index 3, and any other index, falls
        // through to the document fragment.
        if (i == 0) {
            return this.activity.activitiesFragment;
        }
        if (i == 1) {
            return this.activity.messagingFragment;
        }
        if (i != 2) {
            return this.activity.conversationDetailDocumentFragment;
        }
        return this.activity.conversationDetailTaskFragment;
    }

    @Override
    public int getCount() {
        // Fixed at four, one per fragment returned above.
        return 4;
    }
}
