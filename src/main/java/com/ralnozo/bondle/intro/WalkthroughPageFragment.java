/*
 * Shows one walkthrough page. create stores the page index in the fragment's arguments, onCreate
 * reads it back, and onCreateView inflates one of four page layouts chosen by that index. Because
 * the index lives in the arguments Bundle rather than a constructor parameter, a fragment the
 * system recreates keeps its page.
 */
package com.ralnozo.bondle.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralnozo.bondle.R;

public class WalkthroughPageFragment extends Fragment {
    public static final String ARG_PAGE = "page";
    private int mPageNumber;

    public static WalkthroughPageFragment create(int pageNumber) {
        WalkthroughPageFragment fragment = new WalkthroughPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by create; a fragment built any other way has none here.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = null;

        // Only indexes 0 to 3 have a layout. Any other value leaves rootView null, and the
        // fragment then has no view.
        switch (mPageNumber) {
            case 0:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.intro_page_1_layout, container, false);
                break;
            case 1:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.intro_page_2_layout, container, false);
                break;
            case 2:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.intro_page_3_layout, container, false);
                break;
            case 3:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.intro_page_4_layout, container, false);
                break;
        }

        return rootView;
    }
}
