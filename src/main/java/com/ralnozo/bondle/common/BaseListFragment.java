/*
 * ListFragment base; its onActivityCreated override only calls super, so subclasses behave like a
 * plain ListFragment.
 */
package com.ralnozo.bondle.common;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

public class BaseListFragment extends ListFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
