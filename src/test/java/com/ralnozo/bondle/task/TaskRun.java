/*
 * Base class of the task tests, built on AppRun. It covers sign-in with an optional plan, opening
 * the first conversation and its Tasks tab, and REST calls that create tasks, apply templates and
 * read tasks, milestones and attachments back from the backend. Its view helpers lay lists out,
 * find rows by title, and tap popup items, toolbar actions and dialog buttons. openConversation
 * sets convId and detailCtl, and every helper that reads convId needs it to have run first. View
 * helpers call idle() before they read or after they act, so queued work has run when the test
 * checks the screen.
 */
package com.ralnozo.bondle.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.auth0.android.lock.LockActivity;
import com.google.android.material.tabs.TabLayout;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailTaskFragment;
import com.ralnozo.bondle.conversation.ViewTaskActivity;
import com.ralnozo.bondle.model.ApplyExistingConversationTemplateRequest;
import com.ralnozo.bondle.model.CreateTaskRequest;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Priority;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the task jobs: sign-in (with a plan), the demo conversation's task tab, tasks made over REST. */
abstract class TaskRun extends AppRun {
    /**
     * Id of the conversation opened by openConversation, taken from
     * BondleApp.SELECTED_CONVERSATION; used by the short addTask, applyTemplate, serverTasks and
     * serverMilestone.
     */
    protected String convId;
    /**
     * Controller of the opened conversation screen, kept so backTo can bring it to the front
     * again.
     */
    protected ActivityController<ConversationDetailActivity> detailCtl;

    /** As next(Class), but keeps the controller so the test can bring the screen back to the front later. */
    protected static <T extends android.app.Activity> ActivityController<T> nextCtl(Class<T> expected) {
        // A one-slot array lets the lambda hand the matching intent out.
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            android.content.Intent i;
            // Started intents for other screens are taken off the queue and dropped; if none
            // matches, the lambda returns false and waitFor tries again.
            do i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !expected.getName().equals(i.getComponent().getClassName()));
            started[0] = i;
            return i != null;
        });
        // The activity is built with the captured intent, so its extras and action reach the new
        // screen.
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** The screen comes back to the front after the one it opened is closed. */
    protected static void backTo(ActivityController<?> screen) {
        // Runs the lifecycle from pause to resume, as when the screen returns after the one it
        // opened closes.
        screen.pause().stop().restart().start().resume();
        idle();
    }

    /** Signs a new user in; with a plan, the user is registered first and given the plan before the app loads the profile. */
    protected ConversationActivity signIn(String plan, String... features) {
        // With no plan, a plain sign-up opens the conversation list.
        if (plan == null) return signUpAndOpen(ConversationActivity.class);
        registerOnServer();
        // The plan is given before the sign-in, so the profile the app loads already has it.
        Plans.setPlan(email, plan, features);
        LockActivity lock = openSignIn();
        submit(lock, email, password, "Log in");
        return next(ConversationActivity.class);
    }

    /** Taps the first conversation of the list ("Getting started") and returns its detail screen. */
    protected ConversationDetailActivity openConversation(ConversationActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the conversation list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The RecyclerView has no child rows until it is measured and laid out, and 1080 by 1920
        // leaves room for the first one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        detailCtl = nextCtl(ConversationDetailActivity.class);
        ConversationDetailActivity detail = detailCtl.get();
        // Read after the tap, because the tap selects the conversation.
        convId = BondleApp.SELECTED_CONVERSATION.getId();
        return detail;
    }

    /** Taps the Tasks tab and waits for the task list to load. */
    protected static ConversationDetailTaskFragment tasksTab(ConversationDetailActivity detail, int... via) {
        TabLayout tabs = detail.findViewById(R.id.tabs);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        waitFor("the tabs", () -> pager.getAdapter() != null);
        // Tabs in via are visited in order, and each visit waits for the pager to reach it before
        // the Tasks tab, index 2, is chosen.
        for (int t : via) {
            tabs.getTabAt(t).view.performClick();
            waitFor("tab " + t, () -> pager.getCurrentItem() == t);
        }
        tabs.getTabAt(2).view.performClick();
        waitFor("the tasks tab", () -> pager.getCurrentItem() == 2);
        // Asks the adapter for the fragment at position 2, the one the pager shows for the Tasks
        // tab.
        ConversationDetailTaskFragment f = (ConversationDetailTaskFragment) pager.getAdapter().instantiateItem(pager, 2);
        // The list has loaded once the fragment has a view and its progress bar is no longer
        // visible.
        waitFor("the task list", () -> f.getView() != null && f.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return f;
    }

    protected String addTask(String title, String status, Priority priority) throws Exception {
        // Adds to the opened conversation with no assignee and no due date.
        return addTask(convId, title, status, priority, false, null);
    }

    /** Creates a task over REST; due is a day "yyyy-MM-dd" or null. */
    protected static String addTask(String conv, String title, String status, Priority priority, boolean mine, String due) throws Exception {
        CreateTaskRequest r = new CreateTaskRequest();
        r.setConversationId(conv);
        r.setTitle(title);
        r.setPriority(priority);
        if (mine) r.setAssignedUserId(BondleApp.USER.getId().toString());
        if (due != null) {
            // Noon UTC keeps the same calendar day in any zone less than 12 hours from UTC.
            r.setDueDate(due + "T12:00:00+00:00");
            r.setDueDateTimeZone("UTC");
        }
        String id = RetrofitServiceFactory.getConversationService().createTask(r).execute().body().getId();
        // Status is set by a second call, right after the task is created.
        if (status != null) {
            com.ralnozo.bondle.model.ChangeTaskStatusRequest s = new com.ralnozo.bondle.model.ChangeTaskStatusRequest();
            s.setTaskId(id);
            s.setTaskStatus(status);
            RetrofitServiceFactory.getConversationService().changeTaskStatus(id, s).execute();
        }
        return id;
    }

    protected void applyTemplate(String name) throws Exception {
        // get() throws NoSuchElementException when no template has that name.
        String id = RetrofitServiceFactory.getConversationTemplateService().findAllTemplates().execute().body().stream()
                .filter(t -> t.getName().equals(name)).findFirst().get().getId();
        RetrofitServiceFactory.getConversationTemplateService()
                .applyTemplateExistingConversation(id, new ApplyExistingConversationTemplateRequest(convId, id)).execute();
        // Sets the applied template on the app's selected conversation as well, so the screens
        // treat it as applied.
        BondleApp.SELECTED_CONVERSATION.setAppliedTemplateId(id);
    }

    /** The conversation's tasks as the backend lists them. */
    protected List<Task> serverTasks() throws Exception {
        List<Task> out = new ArrayList<>();
        // Only tasks the backend lists under a milestone are collected.
        for (Milestone m : RetrofitServiceFactory.getConversationService().findMilestonesByConversationId(convId).execute().body())
            out.addAll(m.getTasks());
        return out;
    }

    protected Task serverTask(String title) throws Exception {
        // Returns the first task with that exact title, or null if there is none.
        return serverTasks().stream().filter(t -> t.getTitle().equals(title)).findFirst().orElse(null);
    }

    protected Milestone serverMilestone(String name) throws Exception {
        // Throws NoSuchElementException when the conversation has no milestone with that name.
        return RetrofitServiceFactory.getConversationService().findMilestonesByConversationId(convId).execute().body().stream()
                .filter(m -> m.getName().equals(name)).findFirst().get();
    }

    /** The header row of a milestone in the grouped list. */
    protected static View header(AbsListView list, String text) {
        for (View row : rows(list)) {
            TextView t = row.findViewById(R.id.milestone_name);
            if (t != null && t.getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no milestone " + text);
    }

    /** Opens a task's detail screen from the conversation's task list (title, then "Details"). */
    protected static ViewTaskActivity viewTask(AbsListView list, String title) {
        row(list, title).findViewById(R.id.task_title).performClick();
        clickPopup("Details");
        return next(ViewTaskActivity.class);
    }

    protected List<String> attachmentNames(String taskId) throws Exception {
        List<String> out = new ArrayList<>();
        // Sorted, so tests compare names without depending on the backend's order.
        for (com.ralnozo.bondle.model.FileDetails d : RetrofitServiceFactory.getFileService().getAttachments(taskId).execute().body()) out.add(d.getName());
        java.util.Collections.sort(out);
        return out;
    }

    /** The names in a holder of task_attachment rows. */
    protected static List<String> shownAttachments(android.view.ViewGroup holder) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            // Rows without a document name view are skipped.
            TextView t = holder.getChildAt(i).findViewById(R.id.document_item_name);
            if (t != null) out.add(t.getText().toString());
        }
        java.util.Collections.sort(out);
        return out;
    }

    /** Taps the row of a list that shows this text. */
    protected static void pick(AbsListView list, String text) {
        // Waits until some row shows the text anywhere in its TextViews, then clicks the first
        // such row.
        waitFor(text + " listed", () -> rows(list).stream().anyMatch(r -> find(r, TextView.class, t -> text.contentEquals(t.getText())) != null));
        for (View r : rows(list))
            if (find(r, TextView.class, t -> text.contentEquals(t.getText())) != null) {
                int p = list.getPositionForView(r);
                // performItemClick with the row's position and id reaches the list's item listener
                // the way a tap would.
                list.performItemClick(r, p, list.getItemIdAtPosition(p));
                idle();
                return;
            }
    }

    /** Lays a list out and returns its rows. */
    protected static List<View> rows(AbsListView list) {
        // An exact 1080 by 5000 layout makes the list create a child for each item that fits in
        // that height; items below it are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    protected static List<String> titles(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Rows without a task title, such as milestone headers, are skipped.
            TextView t = row.findViewById(R.id.task_title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    protected static View row(AbsListView list, String title) {
        for (View row : rows(list)) {
            TextView t = row.findViewById(R.id.task_title);
            if (t != null && t.getText().toString().equals(title)) return row;
        }
        // The failure message lists the titles on screen, to show what was there instead.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** Taps the item whose title holds this text in the popup menu on screen. */
    protected static void clickPopup(String title) {
        idle();
        // Windows are searched from last to first, and the first ListView whose adapter holds menu
        // items is taken as the popup.
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView lv = find(roots.get(i), ListView.class, l -> l.getAdapter() != null && l.getAdapter().getCount() > 0
                    && l.getAdapter().getItem(0) instanceof android.view.MenuItem);
            if (lv == null) continue;
            for (int p = 0; p < lv.getAdapter().getCount(); p++)
                if (((android.view.MenuItem) lv.getAdapter().getItem(p)).getTitle().toString().contains(title)) {
                    // A fresh row view is made for the click, since the popup's own rows may not
                    // be laid out.
                    lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
                    idle();
                    return;
                }
            // If the popup found has no such item, the search stops here and older windows are not
            // checked.
            throw new AssertionError("no popup item " + title);
        }
        throw new AssertionError("no popup menu shown");
    }

    protected static AlertDialog dialog() {
        idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is an AppCompat AlertDialog that is still showing.
        assertTrue("a dialog", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    protected static void press(int which) {
        // which is a DialogInterface button constant, such as OK; getButton gives null for a
        // button the dialog lacks.
        Button b = dialog().getButton(which);
        assertNotNull(b);
        b.performClick();
        idle();
    }

    /** The texts shown in the latest dialog (title, message, buttons). */
    protected static String dialogText() {
        StringBuilder b = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Each visible TextView adds its text and a '|'; buttons are TextViews, so their labels
        // are included.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    /** Taps a toolbar action of the activity (the item must be shown). */
    protected static void menu(android.app.Activity a, int id) {
        idle();
        android.view.Menu m = ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // Fails if the toolbar has no such item, or if the item is hidden.
        assertNotNull("menu item", m.findItem(id));
        assertTrue("menu item shown", m.findItem(id).isVisible());
        m.performIdentifierAction(id, 0);
        idle();
    }

    /** Hands a finished child screen's result back to the screen that started it for a result. */
    protected static void giveBack(android.app.Activity parent, android.app.Activity child) {
        assertTrue("child finished", child.isFinishing());
        // The child's own intent is passed along with its result code and data, so the parent
        // receives the result for the request that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Waits for a message (e.g. a snackbar) with this text on the screen. */
    protected static void shows(android.app.Activity a, String text) {
        // isShown needs the view and all its parents to be visible, so hidden leftovers of a
        // message don't count.
        waitFor("the message " + text, () -> find(a.getWindow().getDecorView(), TextView.class,
                t -> t.isShown() && text.contentEquals(t.getText())) != null);
    }

    /**
     * Shorter name for the positive dialog button, used with press.
     */
    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
