package com.ralnozo.bondle.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the background-job tests: sign-up to the list, the socket service the app starts, a conversation opened. */
public abstract class JobsBase extends AppRun {
    protected ConversationActivity main;
    protected org.robolectric.android.controller.ServiceController<WebSocketService> socket;

    /** Ends the socket service, as the end of the process would. */
    @org.junit.After
    public void stopSocket() {
        if (socket != null) socket.destroy();
    }

    /** Signs up, lands on the conversation list and creates the WebSocketService the app started, as Android would. */
    protected void signUpWithSocket() {
        main = signUpAndOpen(ConversationActivity.class);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !WebSocketService.class.getName().equals(started.getComponent().getClassName()))
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        BondleApp.isSocketConnected = false; // as in a new process
        socket = Robolectric.buildService(WebSocketService.class, started).create().startCommand(0, 1);
        waitFor("the socket", () -> BondleApp.isSocketConnected);
        waitFor("the demo conversation", () -> shown(main.getWindow().getDecorView()).contains("Getting started"));
    }

    /** Every text the screen shows, list rows included (each adapter row is built for the purpose), after a layout. */
    public static String shown(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) collect(a.getView(i, null, (android.view.ViewGroup) v), b);
        } else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    /** The host's part once `top` is in front: finished activities are destroyed (their records go), the others are paused. */
    protected static void inFront(Activity top) throws Exception {
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        java.lang.reflect.Field records = thread.getClass().getDeclaredField("mActivities");
        records.setAccessible(true);
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Object r : new ArrayList<>(((java.util.Map<?, ?>) records.get(thread)).values())) {
            java.lang.reflect.Field activity = r.getClass().getDeclaredField("activity"), paused = r.getClass().getDeclaredField("paused");
            activity.setAccessible(true);
            paused.setAccessible(true);
            Activity a = (Activity) activity.get(r);
            if (a == top) continue;
            if (a.isFinishing()) {
                host.callActivityOnPause(a);
                host.callActivityOnStop(a);
                host.callActivityOnDestroy(a);
            } else paused.setBoolean(r, true);
        }
    }

    /** The demo conversation open on its documents tab. */
    protected ConversationDetailActivity documentsTab() {
        signUpWithSocket();
        ConversationDetailActivity detail = openFirstConversation();
        com.google.android.material.tabs.TabLayout tabs = detail.findViewById(R.id.tabs);
        waitFor("the tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(3).select();
        waitFor("the documents", () -> shown(detail.getWindow().getDecorView()).contains("Archive"));
        return detail;
    }

    /** Taps the row showing the text, or (button != 0) that button in the row. */
    protected static void clickRow(android.widget.ListView list, String text, int button) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (shown(row).contains(text)) {
                if (button != 0) row.findViewById(button).performClick();
                else list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A file added to the conversation elsewhere, once the documents tab shows it. */
    protected static android.widget.ListView added(ConversationDetailActivity detail, String name, String text) throws Exception {
        RetrofitServiceFactory.getFileService().upload(okhttp3.RequestBody.create(demoId(), okhttp3.MediaType.get("text/plain")),
                okhttp3.MultipartBody.Part.createFormData("file", name, okhttp3.RequestBody.create(text, okhttp3.MediaType.get("text/plain")))).execute();
        waitFor("the new file", () -> shown(detail.getWindow().getDecorView()).contains(name));
        return find(detail.getWindow().getDecorView(), android.widget.ListView.class, l -> l.getId() == android.R.id.list && ((android.view.View) l.getParent()).getId() == R.id.linearLayout);
    }

    protected static void choose(String item) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(find(popup.getContentView(), android.widget.ListView.class, l -> true), item, 0);
    }

    /** Opens the first conversation of the list by tapping its row. */
    protected ConversationDetailActivity openFirstConversation() {
        RecyclerView list = main.findViewById(R.id.list);
        shown(list);
        list.getChildAt(0).performClick();
        return next(ConversationDetailActivity.class);
    }

    protected static String demoId() throws Exception {
        return RetrofitServiceFactory.getConversationService().findAllUIConversations(true).execute().body().getConversations().get(0).getId();
    }
}
