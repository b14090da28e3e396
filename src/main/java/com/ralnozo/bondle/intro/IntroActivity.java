/*
 * Runs the onboarding walkthrough: a ViewPager fed by WalkthroughSwipeAdapter, a circle indicator
 * bound to that pager, and skip, next and get-started buttons. A page-change listener decides
 * which buttons show. Next moves forward one page. Skip and get started both record through Utils
 * that the intro is finished and then close the activity.
 */
package com.ralnozo.bondle.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.Utils;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity {

    /**
     * Kept as a field so that nextButtonPressed can read and move the current page after onCreate
     * has returned.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button getStartedButton = findViewById(R.id.getStartedButton);
        Button skipButton = findViewById(R.id.skipButton);
        Button nextButton = findViewById(R.id.nextButton);
        Group skipNextGroup = findViewById(R.id.skipNextGroup);
        CircleIndicator indicator = findViewById(R.id.circleIndicator);

        viewPager = findViewById(R.id.slidePager);
        PagerAdapter pagerAdapter = new WalkthroughSwipeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last of the adapter's four pages (0 to 3). There the skip/next
                // group is hidden and only get started shows; every other page shows the reverse.
                if (position == 3) {
                    skipNextGroup.setVisibility(View.GONE);
                    getStartedButton.setVisibility(View.VISIBLE);
                } else {
                    skipNextGroup.setVisibility(View.VISIBLE);
                    getStartedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Get started reuses the skip path, so leaving from the last page and skipping early both
        // mark the intro done in the same way.
        getStartedButton.setOnClickListener(view -> {
            skipButtonPressed();
        });
        skipButton.setOnClickListener(view -> {
            skipButtonPressed();
        });
        nextButton.setOnClickListener(view -> {
            nextButtonPressed();
        });
        indicator.setViewPager(viewPager);
    }

    public void skipButtonPressed() {
        Utils.didFinishedIntro("ConversationList", this);
        // Closing the activity means back navigation does not lead to the walkthrough again.
        finish();
    }

    public void nextButtonPressed() {
        // ViewPager keeps the requested index within its page range, so on the last page this call
        // leaves the pager where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
}
