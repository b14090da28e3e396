/*
 * Plain Fragment base; its onActivityCreated only calls super, adding no behaviour of its own.
 */
package com.ralnozo.bondle.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
