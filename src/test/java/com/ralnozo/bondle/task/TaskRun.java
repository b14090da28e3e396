package com.ralnozo.bondle.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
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
import com.ralnozo.bondle.backend.TestPlans;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailTaskFragment;
import com.ralnozo.bondle.model.ApplyExistingConversationTemplateRequest;
import com.ralnozo.bondle.model.CreateTaskRequest;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Priority;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the task jobs: sign-in (with a plan), the demo conversation's task tab, tasks made over REST. */
abstract class TaskRun extends AppRun {
    protected String convId;

    /** Signs a new user in; with a plan, the user is registered first and given the plan before the app loads the profile. */
    protected ConversationActivity signIn(String plan, String... features) {
        if (plan == null) return signUpAndOpen(ConversationActivity.class);
        registerOnServer();
        TestPlans.set(email, plan, features);
        LockActivity lock = openSignIn();
        submit(lock, email, password, "Log in");
        return next(ConversationActivity.class);
    }

    /** Taps the first conversation of the list ("Getting started") and returns its detail screen. */
    protected ConversationDetailActivity openConversation(ConversationActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the conversation list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        ConversationDetailActivity detail = next(ConversationDetailActivity.class);
        convId = BondleApp.SELECTED_CONVERSATION.getId();
        return detail;
    }

    /** Taps the Tasks tab and waits for the task list to load. */
    protected static ConversationDetailTaskFragment tasksTab(ConversationDetailActivity detail) {
        TabLayout tabs = detail.findViewById(R.id.tabs);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        waitFor("the tabs", () -> pager.getAdapter() != null);
        if (tabs.getTabCount() > 2) tabs.getTabAt(2).view.performClick();
        else pager.setCurrentItem(2);
        waitFor("the tasks tab", () -> pager.getCurrentItem() == 2);
        ConversationDetailTaskFragment f = (ConversationDetailTaskFragment) pager.getAdapter().instantiateItem(pager, 2);
        waitFor("the task list", () -> f.getView() != null && f.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return f;
    }

    protected String addTask(String title, String status, Priority priority) throws Exception {
        CreateTaskRequest r = new CreateTaskRequest();
        r.setConversationId(convId);
        r.setTitle(title);
        r.setPriority(priority);
        String id = RetrofitServiceFactory.getConversationService().createTask(r).execute().body().getId();
        if (status != null) {
            com.ralnozo.bondle.model.ChangeTaskStatusRequest s = new com.ralnozo.bondle.model.ChangeTaskStatusRequest();
            s.setTaskId(id);
            s.setTaskStatus(status);
            RetrofitServiceFactory.getConversationService().changeTaskStatus(id, s).execute();
        }
        return id;
    }

    protected void applyTemplate(String name) throws Exception {
        String id = RetrofitServiceFactory.getConversationTemplateService().findAllTemplates().execute().body().stream()
                .filter(t -> t.getName().equals(name)).findFirst().get().getId();
        RetrofitServiceFactory.getConversationTemplateService()
                .applyTemplateExistingConversation(id, new ApplyExistingConversationTemplateRequest(convId, id)).execute();
        BondleApp.SELECTED_CONVERSATION.setAppliedTemplateId(id);
    }

    /** The conversation's tasks as the backend lists them. */
    protected List<Task> serverTasks() throws Exception {
        List<Task> out = new ArrayList<>();
        for (Milestone m : RetrofitServiceFactory.getConversationService().findMilestonesByConversationId(convId).execute().body())
            out.addAll(m.getTasks());
        return out;
    }

    protected Task serverTask(String title) throws Exception {
        return serverTasks().stream().filter(t -> t.getTitle().equals(title)).findFirst().orElse(null);
    }

    /** Lays a list out and returns its rows. */
    protected static List<View> rows(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    protected static List<String> titles(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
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
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** Taps the item with this title in the popup menu on screen. */
    protected static void clickPopup(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView lv = find(roots.get(i), ListView.class, l -> l.getAdapter() != null && l.getAdapter().getCount() > 0
                    && l.getAdapter().getItem(0) instanceof android.view.MenuItem);
            if (lv == null) continue;
            for (int p = 0; p < lv.getAdapter().getCount(); p++)
                if (title.contentEquals(((android.view.MenuItem) lv.getAdapter().getItem(p)).getTitle())) {
                    lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            throw new AssertionError("no popup item " + title);
        }
        throw new AssertionError("no popup menu shown");
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object wm = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(wm));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    protected static void press(int which) {
        Button b = dialog().getButton(which);
        assertNotNull(b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
