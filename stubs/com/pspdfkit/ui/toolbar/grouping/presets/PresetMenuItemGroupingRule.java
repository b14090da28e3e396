// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule:
// a toolbar grouping given by preset lists of MenuItem.
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import java.util.List;

public abstract class PresetMenuItemGroupingRule {
    public PresetMenuItemGroupingRule(Context context) {
    }

    public abstract List<MenuItem> getGroupPreset(int toolbarItemsCount, int itemsThatFitCount);
}
