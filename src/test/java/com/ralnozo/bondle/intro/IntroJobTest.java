/*
 * Robolectric tests showing that the intro walkthrough appears after sign-up opens the
 * conversation list. Ending it with get started, or with skip on its first page, keeps it from
 * coming back.
 */
package com.ralnozo.bondle.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.security.AccountRun;
import com.ralnozo.bondle.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 66: the intro walkthrough on the first run. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest extends AccountRun {

    private IntroActivity intro() {
        // Sign-up opens the conversation list, which starts IntroActivity; next takes that as the
        // following started screen.
        signUpAndOpen(ConversationActivity.class);
        return next(IntroActivity.class);
    }

    @Test
    public void job66_theWalkthroughShowsOnce() {
        IntroActivity intro = intro();
        View getStarted = intro.findViewById(R.id.getStartedButton);
        // Three taps on next reach page index 3, the fourth page, where the skip/next group is
        // hidden and the get started button is shown.
        for (int i = 0; i < 3; i++) intro.findViewById(R.id.nextButton).performClick();
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.slidePager)).getCurrentItem());
        assertEquals(View.GONE, intro.findViewById(R.id.skipNextGroup).getVisibility());
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        getStarted.performClick();
        assertTrue(intro.isFinishing());

        // A fresh conversation list starts no IntroActivity, so tapping get started was
        // remembered.
        Robolectric.buildActivity(ConversationActivity.class).setup(); // the list again: no intro this time
        assertNull(pending(IntroActivity.class));
    }

    @Test
    public void skipEndsTheWalkthroughOnItsFirstPage() {
        IntroActivity intro = intro();
        intro.findViewById(R.id.skipButton).performClick();
        assertTrue(intro.isFinishing());
        // Skip turns off the intro for the ConversationList key at once.
        assertFalse(Utils.shouldDisplayIntro("ConversationList", intro));
    }
}
