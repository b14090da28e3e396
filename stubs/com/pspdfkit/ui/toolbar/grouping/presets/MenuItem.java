// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.grouping.presets.MenuItem: a toolbar item id with optional sub-item ids.
package com.pspdfkit.ui.toolbar.grouping.presets;

public class MenuItem {
    public final int id;
    public final int[] subIds;

    public MenuItem(int id) {
        this(id, null);
    }

    public MenuItem(int id, int[] subIds) {
        this.id = id;
        this.subIds = subIds;
    }
}
