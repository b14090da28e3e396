/*
 * Switches each tab between two looks: the selected tab shows a text label with no icon, and an
 * unselected tab shows a tinted icon with empty text. Leaving any tab also clears the activity's
 * search. Positions 0 to 3 map to activities, messages, tasks and documents, the same order the
 * pager uses.
 */
package com.ralnozo.bondle.conversation;

import android.graphics.PorterDuff;

import androidx.core.content.ContextCompat;

import com.ralnozo.bondle.R;
import com.google.android.material.tabs.TabLayout;

class ConversationDetailActivity$20 implements TabLayout.OnTabSelectedListener {
    final ConversationDetailActivity activity;

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    ConversationDetailActivity$20(ConversationDetailActivity conversationDetailActivity) {
        this.activity = conversationDetailActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Clearing the icon first leaves only the label on the selected tab; a position outside 0
        // to 3 ends up with neither icon nor label.
        tab.setIcon(null);
        int position = tab.getPosition();
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        tab.setText(R.string.documents);
                    }
                } else {
                    tab.setText(R.string.tasks);
                }
            } else {
                tab.setText(R.string.messages);
            }
        } else {
            tab.setText(R.string.activities);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setText("");
        // clearSearch runs on every tab switch, before the unselected tab's icon is set.
        this.activity.clearSearch();
        int position = tab.getPosition();
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        tab.setIcon(R.drawable.ic_documents_black_24dp);
                    }
                } else {
                    tab.setIcon(R.drawable.ic_tasks_black_24dp);
                }
            } else {
                tab.setIcon(R.drawable.ic_message_black_24dp);
            }
        } else {
            tab.setIcon(R.drawable.ic_access_time_black_24dp);
        }
        // SRC_IN keeps the icon's shape and replaces its colour with tab_unselected.
        int color = ContextCompat.getColor(this.activity.getApplicationContext(), R.color.tab_unselected);
        // getIcon is null when none of the cases above set an icon, so the tint is skipped.
        if (tab.getIcon() != null) {
            tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
