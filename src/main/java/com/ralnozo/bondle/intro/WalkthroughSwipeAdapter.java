/*
 * Gives the walkthrough pager four pages and builds a new WalkthroughPageFragment for whatever
 * position is requested.
 */
package com.ralnozo.bondle.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class WalkthroughSwipeAdapter extends FragmentStatePagerAdapter {
    /**
     * This count matches the four layouts WalkthroughPageFragment handles and the last-page index
     * 3 that IntroActivity checks.
     */
    private static final int NUM_PAGES = 4;

    public WalkthroughSwipeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WalkthroughPageFragment.create(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }


}
