/*
 * Robolectric tests of the My Tasks screen, which lists tasks from every conversation of the
 * signed-in user. openMyTasks signs in, opens the first conversation and creates a second one over
 * REST. It seeds four tasks across the two conversations with mixed status, assignee and due date,
 * then taps the Tasks tab and waits for the default list. Each test then drives filters, sorting,
 * search, ticking and the assigned/created switch through the TaskRun helpers, and compares the
 * visible titles with an expected order.
 */
package com.ralnozo.bondle.task;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailTaskFragment;
import com.ralnozo.bondle.conversation.ViewTaskActivity;
import com.ralnozo.bondle.model.CreateConversationRequest;
import com.ralnozo.bondle.model.Priority;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTasksJobsTest extends TaskRun {

    /**
     * Id of the second conversation, set by openMyTasks; it holds only Delta.
     */
    private String otherConv;

    /** Tasks in two conversations, then the bottom navigation's Tasks tab. */
    private MyTaskActivity openMyTasks() throws Exception {
        ConversationActivity main = signIn(null);
        openConversation(main);
        CreateConversationRequest r = new CreateConversationRequest();
        r.setTopic("Another talk");
        r.setEmailAddresses(List.of());
        // No invitees are given, so the conversation has only the signed-in user; if the server
        // answers with no body, the chained calls throw and the test fails here.
        otherConv = RetrofitServiceFactory.getConversationService().createAndInviteExternalUsers(r).execute().body().getConversation().getId();
        // Alpha: low, open, assigned to me, due 2031-03-01; beta: high, completed, mine, no due
        // date; Gamma: medium, open, unassigned; Delta, in the other conversation: urgent, open,
        // mine, due 2030-01-01.
        addTask(convId, "Alpha", null, Priority.LOW, true, "2031-03-01");
        addTask(convId, "beta", "COMPLETED", Priority.HIGH, true, null);
        addTask(convId, "Gamma", null, Priority.MEDIUM, false, null);
        addTask(otherConv, "Delta", null, Priority.URGENT, true, "2030-01-01");
        main.findViewById(R.id.tab_mytasks).performClick();
        MyTaskActivity my = next(MyTaskActivity.class);
        ListView list = my.findViewById(android.R.id.list);
        // Two rows are expected, Alpha and Delta, because the default view drops beta as completed
        // and Gamma as not assigned to me.
        waitFor("my tasks", () -> titles(list).size() == 2);
        return my;
    }

    /**
     * Opens the toolbar's sort action and picks the popup item whose title contains the given
     * text.
     */
    private static void sort(MyTaskActivity my, String by) {
        menu(my, R.id.action_sort);
        clickPopup(by);
    }

    @Test
    public void job43_myTasks() throws Exception {
        MyTaskActivity my = openMyTasks();
        ListView list = my.findViewById(android.R.id.list);
        assertEquals(List.of("Delta", "Alpha"), titles(list)); // assigned to me, open, last changed first
        my.findViewById(R.id.filter_button).performClick();
        clickPopup("View all");
        assertEquals(List.of("Delta", "beta", "Alpha"), titles(list));
        my.findViewById(R.id.filter_button).performClick();
        clickPopup("Completed");
        assertEquals(List.of("beta"), titles(list));

        sort(my, "By title"); // sorting the filtered list keeps the hidden tasks for "View all"
        my.findViewById(R.id.filter_button).performClick();
        clickPopup("View all");
        // The title sort ignores case: a plain String order would put "beta" after "Delta".
        assertEquals(List.of("Alpha", "beta", "Delta"), titles(list));
        // Choosing the same sort again is expected to reverse it.
        sort(my, "By title");
        assertEquals(List.of("Delta", "beta", "Alpha"), titles(list));
        sort(my, "By conversation");
        assertEquals("Delta", titles(list).get(0));
        sort(my, "By due date");
        // beta has no due date and comes first, then Delta (2030) before Alpha (2031).
        assertEquals(List.of("beta", "Delta", "Alpha"), titles(list));
        sort(my, "By last change");
        // Alpha, beta, Delta is the order in which the three tasks were created or last changed,
        // oldest first.
        assertEquals(List.of("Alpha", "beta", "Delta"), titles(list));

        menu(my, R.id.action_search);
        SearchView search = (SearchView) ((Toolbar) my.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The search ignores case, so "ALP" matches Alpha.
        search.setQuery("ALP", false);
        assertEquals(List.of("Alpha"), titles(list));
        // Clearing the query brings back the full list before the next step.
        search.setQuery("", false);

        my.findViewById(R.id.assined_to_me).performClick();
        clickPopup("Created by me");
        waitFor("the tasks I created", () -> titles(list).contains("Gamma"));
        assertEquals(4, titles(list).size());
    }

    @Test
    public void job43_openTaskOrConversation() throws Exception {
        MyTaskActivity my = openMyTasks();
        ListView list = my.findViewById(android.R.id.list);
        // From My Tasks, tapping a title opens the task detail directly, with no popup as in a
        // conversation's list.
        row(list, "Alpha").findViewById(R.id.task_title).performClick();
        ViewTaskActivity view = next(ViewTaskActivity.class);
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.title_text)).getText().toString());

        row(list, "Delta").findViewById(R.id.task_conversation_name).performClick();
        ConversationDetailActivity detail = next(ConversationDetailActivity.class);
        // The action "Tasks" tells the conversation screen to open on its Tasks page.
        assertEquals("Tasks", detail.getIntent().getAction());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        waitFor("the conversation's tabs", () -> pager.getAdapter() != null);
        // The pause gives the screen time to move to the Tasks page, index 2, before the check.
        later(2000);
        assertEquals(2, pager.getCurrentItem());
        ConversationDetailTaskFragment f = (ConversationDetailTaskFragment) pager.getAdapter().instantiateItem(pager, 2);
        // Delta is the only task in the other conversation, so the tab must list it alone.
        waitFor("its tasks", () -> f.getView() != null && titles(f.getView().findViewById(R.id.tasksListView)).equals(List.of("Delta")));
    }

    @Test
    public void tickingAndTheAssignedSwitch() throws Exception {
        MyTaskActivity my = openMyTasks();
        ListView list = my.findViewById(android.R.id.list);
        // Ticking an open task completes it, and the default view then hides it.
        row(list, "Alpha").findViewById(R.id.circle_checkbox).performClick();
        waitFor("the task completed", () -> titles(list).equals(List.of("Delta")));
        assertEquals("COMPLETED", serverTask("Alpha").getStatus());

        // the switch turns to the tasks I created, and the next launch keeps it
        my.findViewById(R.id.assigned_to_me_switch).performClick();
        waitFor("the tasks I created", () -> titles(list).equals(List.of("Gamma", "Delta")));
        // A fresh activity built from scratch checks that the switch's choice outlived the first
        // screen.
        MyTaskActivity again = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ListView list2 = again.findViewById(android.R.id.list);
        waitFor("the tasks I created again", () -> titles(list2).equals(List.of("Gamma", "Delta")));
    }
}
