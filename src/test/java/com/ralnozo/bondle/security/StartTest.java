package com.ralnozo.bondle.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.auth0.android.lock.LockActivity;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.intro.IntroActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void launcherSignsUpAndShowsTheConversationList() {
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the demo conversation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Getting started", ((TextView) list.getChildAt(0).findViewById(R.id.conversation_item_name)).getText().toString());

        // a second start with the stored credentials goes straight to the list
        Robolectric.buildActivity(LoginActivity.class).setup();
        next(ConversationActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnSignIn() {
        registerOnServer();
        LockActivity lock = openSignIn();
        submit(lock, email, "wrong", "Log in");
        TextView error = find(lock.getWindow().getDecorView(), TextView.class, t -> t.getCurrentTextColor() == android.graphics.Color.RED);
        waitFor("the sign-in error", () -> error.getText().length() > 0);
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
