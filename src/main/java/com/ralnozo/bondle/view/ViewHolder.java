package com.ralnozo.bondle.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Row tag that keeps a row's child views by their ids, so recycled rows skip findViewById.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public void addView(View view) {
        views.put(view.getId(), view);
    }

    public View getView(int id) {
        return views.get(id);
    }
}
