// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.ContextualToolbar: a toolbar whose items are
// grouped by a preset rule.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.widget.LinearLayout;

import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;

public class ContextualToolbar extends LinearLayout {
    private PresetMenuItemGroupingRule groupingRule;

    public ContextualToolbar(Context context) {
        super(context);
    }

    public void setMenuItemGroupingRule(PresetMenuItemGroupingRule rule) {
        groupingRule = rule;
    }
}
