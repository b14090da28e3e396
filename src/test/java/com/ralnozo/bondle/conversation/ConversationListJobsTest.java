/*
 * Robolectric tests drive the conversation list screen against a backend reached over HTTP. Each
 * test seeds conversations on the backend, either as this test's user or as bob, a second user,
 * through the inherited as and create helpers. It then logs in through the sign-in screen, waits
 * on the active or closed fragment's RecyclerView, and asserts row names and counts as well as the
 * backend's own view of each conversation. The list, names and row helpers force a layout through
 * rows() before reading, so every row is bound when read. The inherited @Before resets the
 * app-wide search query and participant fields that would otherwise carry over between tests.
 */
package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.JsonObject;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.SharePrefUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-11, 13 and 14: the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListJobsTest extends ConversationJobs {
    /**
     * A random address gives every test run a fresh second account, which the inherited as signs
     * in the first time it is used.
     */
    private final String bob = "bob-" + UUID.randomUUID() + "@example.org";

    /**
     * The fragment's view must already exist, since getView() is dereferenced directly.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment page) {
        return page.getView().findViewById(R.id.list);
    }

    /**
     * Names come out in child order after a fresh layout, so the list reads top to bottom, e.g.
     * the newest conversation first.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(((TextView) row.findViewById(R.id.conversation_item_name)).getText().toString());
        return out;
    }

    /**
     * Matching is by substring, so "Offsite" also finds the invitation row whose text is "bob… has
     * invited you to join Offsite". The AssertionError lists every name present to show what was
     * on screen instead.
     */
    private static View row(RecyclerView list, String text) {
        for (View row : rows(list))
            if (((TextView) row.findViewById(R.id.conversation_item_name)).getText().toString().contains(text)) return row;
        throw new AssertionError("no row " + text + " in " + names(list));
    }

    /** The user pulls the list down: the layout takes the drag, then calls its listener (its end-of-spin animation needs drawing, which this host does not do). */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // All four events share the timestamp t and x 100. The finger goes down at y 10 and lifts
        // at y 700, a drag long enough that the layout starts refreshing, which the next assertion
        // checks.
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        assertTrue(swipe.isRefreshing());
        // mListener is the private field where the layout keeps the listener it was given. Calling
        // onRefresh on it runs the same reload the finished gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Reads the backend's JSON for one conversation as this test's user, so fields such as
     * accepted and favorite can be checked independently of the screen.
     */
    private JsonObject conversation(String id) throws Exception {
        return as(email, "GET", "api/conversations/" + id, null).getAsJsonObject();
    }

    @Test
    public void job6_listActiveAndClosedConversationsWithPagingAndRefresh() throws Exception {
        // These 24, plus the demo that the first sign-in creates, make 25 active conversations.
        // The one created below is closed at once, so it appears only in the closed list.
        for (int i = 0; i < 24; i++) create(email, "Project " + i);
        as(email, "POST", "api/conversations/" + create(email, "Old project") + "/close", null);
        ConversationActivity main = logIn();
        RecyclerView active = list(main.activeConversationFragment);
        // The first page holds 20 of the 25.
        waitFor("the first page", () -> count(active) == 20);
        rows(active); // binding the row 8 before the end asks for the next page
        waitFor("the next page", () -> count(active) == 25);
        // Created after the list has loaded, so only the pull can bring it in, taking the count
        // from 25 to 26 with it newest on top.
        create(email, "Fresh project");
        pull(main.activeConversationFragment.getView().findViewById(R.id.swipeRefreshLayout));
        waitFor("the refreshed list, as long as before", () -> count(active) == 26);
        assertEquals("Fresh project", names(active).get(0));

        // Position 1 of the spinner is the closed list, and the assertion below checks the pager
        // moved to its page as well.
        main.binding.conversationsSpinner.setSelection(1);
        RecyclerView closed = list(main.closedConversationFragment);
        waitFor("the closed list", () -> count(closed) == 1);
        assertEquals(1, main.binding.viewpager.getCurrentItem());
        assertEquals(List.of("Old project"), names(closed));
    }

    @Test
    public void job7_searchByNameAndByParticipantChips() throws Exception {
        // With the demo these make 4 rows. Bob is the only invitee anywhere, so he is the only
        // participant offered as a suggestion.
        create(email, "Budget review", bob);
        create(email, "Budget draft");
        create(email, "Team lunch", bob);
        ConversationActivity main = logIn();
        RecyclerView active = list(main.activeConversationFragment);
        waitFor("the list", () -> count(active) == 4);
        waitFor("the participants for suggestions", () -> BondleApp.briefUserDetailList.size() == 1 && BondleApp.briefUserDetailList.get(0).email.equals(bob));

        main.binding.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) main.binding.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("budget", false);
        later(600);
        // The match ignores case. "Budget draft" sorts first because it was created after "Budget
        // review".
        waitFor("the conversations named so", () -> names(active).equals(List.of("Budget draft", "Budget review")));

        pickParticipant(search, "@bob"); // "@" asks for participants
        assertEquals(View.VISIBLE, main.binding.searchByParticipantsChip.getVisibility());
        later(600);
        // With the chip alone, only bob's two conversations remain, newest first.
        waitFor("the conversations with bob", () -> names(active).equals(List.of("Team lunch", "Budget review")));

        search.setQuery("budget", false); // the name and the chip together
        later(600);
        waitFor("the one with both", () -> names(active).equals(List.of("Budget review")));

        find(main.binding.searchByParticipantsChip, TextView.class, t -> t.getText().toString().startsWith(bob)).performClick(); // the chip's cross
        waitFor("the name filter alone", () -> names(active).equals(List.of("Budget draft", "Budget review")));
        assertEquals(View.GONE, main.binding.searchByParticipantsChip.getVisibility());

        pickParticipant(search, "@bob");
        main.binding.toolbar.getMenu().findItem(R.id.action_search).collapseActionView(); // closing the search drops the chip too
        // Once the search collapses, no chip text for bob is left in the chip group.
        assertNull(find(main.binding.searchByParticipantsChip, TextView.class, t -> t.getText().toString().startsWith(bob)));
    }

    /**
     * Waits until exactly one suggestion is offered, then opens the drop-down and taps its first
     * item as a user would.
     */
    private static void pickParticipant(SearchView search, String query) {
        search.setQuery(query, false);
        SearchView.SearchAutoComplete field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        waitFor("the suggestion", () -> search.getSuggestionsAdapter().getCount() == 1);
        later(100);
        field.showDropDown();
        android.widget.ListPopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Measuring and laying out the popup's list creates its item views, which performItemClick
        // needs for position 0.
        dropDown.getListView().measure(0, 0);
        dropDown.getListView().layout(0, 0, 1080, 400);
        dropDown.performItemClick(0); // the user taps the suggestion
    }

    @Test
    public void job8_openAConversation() throws Exception {
        // With the demo this makes 2 rows.
        String id = create(email, " Launch plan"); // a topic that starts with a space
        ConversationActivity main = logIn();
        RecyclerView active = list(main.activeConversationFragment);
        waitFor("the list", () -> count(active) == 2);
        row(active, "Launch plan").performClick();
        ConversationDetailActivity detail = next(ConversationDetailActivity.class);
        assertEquals(id, BondleApp.SELECTED_CONVERSATION.getId());
        // The title keeps the leading space exactly as the topic was stored.
        assertEquals(" Launch plan", detail.getSupportActionBar().getTitle().toString());
        // The detail screen counts as open once its activities feed has at least one item.
        waitFor("the feed", () -> detail.activitiesFragment.messageAdapter != null && detail.activitiesFragment.messageAdapter.getCount() > 0);
    }

    @Test
    public void job9_acceptAndRejectInvitations() throws Exception {
        // Both invitations come from bob, so the list shows them as pending rows beside the demo,
        // 3 in all.
        String offsite = create(bob, "Offsite", email), sideQuest = create(bob, "Side quest", email);
        ConversationActivity main = logIn();
        RecyclerView active = list(main.activeConversationFragment);
        waitFor("the list", () -> count(active) == 3);
        View invitation = row(active, "Offsite");
        assertEquals(bob + " has invited you to join Offsite", ((TextView) invitation.findViewById(R.id.conversation_item_name)).getText().toString());
        invitation.performClick(); // a pending invitation does not open
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Accepting opens the conversation straight away, and the backend then records it as
        // accepted.
        invitation.findViewById(R.id.conversation_item_accept).performClick();
        next(ConversationDetailActivity.class);
        assertEquals(offsite, BondleApp.SELECTED_CONVERSATION.getId());
        assertTrue(conversation(offsite).get("accepted").getAsBoolean());

        // An exact "Offsite" entry means the row no longer shows the invitation text.
        waitFor("the refreshed list", () -> names(active).contains("Offsite"));
        row(active, "Side quest").findViewById(R.id.conversation_item_reject).performClick();
        waitFor("the rejection", () -> "You rejected the conversation".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection, the demo and Offsite remain, and the backend's open page agrees
        // with 2.
        waitFor("the list without it", () -> count(active) == 2);
        assertFalse(names(active).toString().contains("Side quest"));
        assertEquals(2, as(email, "GET", "api/con/conversations-in-page?open=true", null).getAsJsonObject().getAsJsonArray("content").size());
        // A rejected invitation stays unaccepted on the backend.
        assertFalse(conversation(sideQuest).get("accepted").getAsBoolean());
    }

    @Test
    public void job10_pinAConversation() throws Exception {
        String first = create(email, "First");
        create(email, "Second");
        ConversationActivity main = logIn();
        RecyclerView active = list(main.activeConversationFragment);
        waitFor("the list", () -> count(active) == 3);
        // Unpinned rows are ordered newest first, and the demo is the oldest.
        assertEquals(List.of("Second", "First", "Getting started"), names(active));

        row(active, "First").findViewById(R.id.favourite).performClick();
        waitFor("the pinned conversation on top", () -> names(active).get(0).equals("First"));
        // The pin is stored on the backend, not just drawn in the list.
        assertTrue(conversation(first).get("favorite").getAsBoolean());
        ImageView pin = row(active, "First").findViewById(R.id.favourite);
        // The filled drawable marks the pinned state.
        assertEquals(R.drawable.pin_filled, shadowOf(pin.getDrawable()).getCreatedFromResId());

        pin.performClick(); // unpinned, it goes back by its last activity
        waitFor("the order by activity", () -> names(active).get(0).equals("Second"));
        assertFalse(conversation(first).get("favorite").getAsBoolean());
    }

    @Test
    public void pinningOnTheConversationScreenShowsInTheList() throws Exception {
        String first = create(email, "First");
        create(email, "Second");
        ConversationActivity main = logIn();
        RecyclerView active = list(main.activeConversationFragment);
        waitFor("the list", () -> count(active) == 3);
        row(active, "First").performClick();
        ConversationDetailActivity detail = next(ConversationDetailActivity.class);
        ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favourite_conversation, 0);
        waitFor("the pin", () -> BondleApp.SELECTED_CONVERSATION.isFavorite());
        assertTrue(conversation(first).get("favorite").getAsBoolean());
        assertEquals("First", names(active).get(0)); // the list heard of it
    }

    @Test
    public void job11_demoConversationIsCreatedOnceForANewUser() throws Exception {
        // A brand-new user signs up, and the first list load creates the demo conversation.
        ConversationActivity main = signUpAndOpen(ConversationActivity.class);
        RecyclerView active = list(main.activeConversationFragment);
        waitFor("the demo conversation", () -> count(active) == 1);
        // The backend now reports that no demo is needed.
        assertFalse(as(email, "GET", "api/conversations/need-to-create-demo-conversation", null).getAsBoolean());

        // the next start finds it there and makes no other
        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        RecyclerView list = list(again.activeConversationFragment);
        waitFor("the list", () -> count(list) == 1);
        // Gives a second start time to create another demo, if it were going to, before counting
        // on the backend.
        later(1000);
        assertEquals(1, as(email, "GET", "api/con/conversations-in-page?open=true", null).getAsJsonObject().getAsJsonArray("content").size());
    }

    @Test
    public void job13_openAConversationFromALink() throws Exception {
        String id = create(email, "Linked");
        create(email, "Other");
        logIn();
        // A browsable view intent for the link with this conversation's id in its path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bondle.page.link/c/" + id)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name); // the manifest's link filter
        // Starting the list with the link goes on to open that conversation's detail screen
        // directly.
        Robolectric.buildActivity(ConversationActivity.class, link).setup();
        ConversationDetailActivity detail = next(ConversationDetailActivity.class);
        assertEquals(id, BondleApp.SELECTED_CONVERSATION.getId());
        assertEquals("Linked", detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void job14_inAppUpdateCheckShowsNothingWithoutAnUpdate() throws Exception {
        ConversationActivity main = logIn();
        later(1000); // the check runs half a second after the list opens
        waitFor("the list", () -> count(list(main.activeConversationFragment)) == 1);
        // appUpdateManager is private; a non-null value shows the update check was set up.
        java.lang.reflect.Field manager = ConversationActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        assertNotNull("the check ran", manager.get(main));
        // No update popup was recorded, no activity was started, and no snackbar was attached to
        // the window.
        assertFalse(SharePrefUtil.getEncryptedBondleSharedPreferences(main).contains("lastUpdatedPopup"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(find(main.getWindow().getDecorView(), com.google.android.material.snackbar.Snackbar.SnackbarLayout.class, v -> true));
    }
}
