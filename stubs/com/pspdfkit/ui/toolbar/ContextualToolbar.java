// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.ContextualToolbar: a toolbar that shows one button per
// top-level item of its grouping rule (named after the item's id); a tap goes to onItemClicked.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem;
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;

public class ContextualToolbar extends LinearLayout {
    private PresetMenuItemGroupingRule groupingRule;

    public ContextualToolbar(Context context) {
        super(context);
    }

    public void setMenuItemGroupingRule(PresetMenuItemGroupingRule rule) {
        groupingRule = rule;
    }

    /** The number of tools the toolbar has, which the grouping rule fits into groups. */
    protected int getToolCount() {
        return 0;
    }

    void showItems() {
        removeAllViews();
        if (groupingRule == null) {
            return;
        }
        for (MenuItem item : groupingRule.getGroupPreset(getToolCount(), getToolCount())) {
            Button button = new Button(getContext());
            button.setId(item.id);
            button.setText(getResources().getResourceEntryName(item.id).replaceFirst(".*_toolbar_(item|group)_", ""));
            button.setOnClickListener(v -> onItemClicked(item.id));
            addView(button);
        }
    }

    protected void onItemClicked(int id) {
    }
}
