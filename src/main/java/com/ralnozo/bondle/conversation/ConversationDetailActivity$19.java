/*
 * Reacts to page changes in the conversation pager. The activity adjusts its menu for the newly
 * selected page, and the page is logged as an event through the application object.
 */
package com.ralnozo.bondle.conversation;

import androidx.viewpager.widget.ViewPager;

import com.ralnozo.bondle.BondleApp;

class ConversationDetailActivity$19 implements ViewPager.OnPageChangeListener {
    final ConversationDetailActivity activity;

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    ConversationDetailActivity$19(ConversationDetailActivity conversationDetailActivity) {
        this.activity = conversationDetailActivity;
    }

    @Override
    public void onPageSelected(int i) {
        // The menu update runs for every index. Logging happens only for indices 0 to 3, which are
        // named Activity, Message, Task and Document in that order.
        this.activity.setUpMenuAccordingToTab(i);
        if (i == 0) {
            ((BondleApp) this.activity.getApplication()).logEvent("Conversation Tab Activity");
        } else if (i == 1) {
            ((BondleApp) this.activity.getApplication()).logEvent("Conversation Tab Message");
        } else if (i == 2) {
            ((BondleApp) this.activity.getApplication()).logEvent("Conversation Tab Task");
        } else if (i == 3) {
            ((BondleApp) this.activity.getApplication()).logEvent("Conversation Tab Document");
        }
    }
}
