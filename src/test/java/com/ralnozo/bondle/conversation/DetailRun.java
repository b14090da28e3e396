package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.auth0.android.lock.LockActivity;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.model.ConversationActivityViewModel;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the conversation-detail jobs: sign-in, the demo conversation's screen, its menu, tabs, popups and dialogs. */
abstract class DetailRun extends AppRun {
    protected String convId;
    protected ConversationDetailActivity detail;

    @Before
    public void forgetSelection() {
        BondleApp.SELECTED_PARTICIPANTS = null;
        BondleApp.SELECTED_IS_OWNER = false;
        ConversationDetailActivitiesFragment.refreshMessagesOnResume = true;
    }

    /** Signs a new user in (with a plan's features when given), taps "Getting started" and waits for its screen. */
    protected ConversationDetailActivity open(String plan, String... features) {
        return openNamed("Getting started", plan, features);
    }

    /** As open(plan), for the conversation of the list with this name; a user registered beforehand logs in. */
    protected ConversationDetailActivity openNamed(String topic, String plan, String... features) {
        ConversationActivity main;
        if (plan == null && !registered) main = signUpAndOpen(ConversationActivity.class);
        else {
            if (!registered) registerOnServer();
            if (plan != null) Plans.setPlan(email, plan, features);
            LockActivity lock = openSignIn();
            submit(lock, email, password, "Log in");
            main = next(ConversationActivity.class);
        }
        RecyclerView list = main.findViewById(R.id.list);
        View[] row = new View[1];
        waitFor("the conversation " + topic, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            row[0] = find(list, View.class, v -> v.getParent() == list && topic.equals(String.valueOf(
                    ((TextView) v.findViewById(R.id.conversation_item_name)).getText())));
            return row[0] != null;
        });
        row[0].performClick();
        detail = next(ConversationDetailActivity.class);
        convId = BondleApp.SELECTED_CONVERSATION.getId();
        waitFor("the feed", () -> feed(0).getAdapter() != null);
        return detail;
    }

    private boolean registered;

    @Override
    protected void registerOnServer() {
        super.registerOnServer();
        registered = true;
    }

    /** Another user (a new account) starts a conversation with this test's user, who then accepts it: returns that user's token and the conversation id. */
    protected String[] invitedBy(String topic) throws Exception {
        registerOnServer();
        String owner = token("owner-" + java.util.UUID.randomUUID() + "@example.org", true);
        com.google.gson.JsonObject c = com.google.gson.JsonParser.parseString(call(owner, "POST", "api/conversations/create-and-invite-external-users",
                "{\"topic\":\"" + topic + "\",\"emailAddresses\":[\"" + email + "\"]}")).getAsJsonObject();
        String id = c.getAsJsonObject("conversation").get("id").getAsString();
        call(token(email, false), "POST", "api/conversations/" + id + "/accept", "{}");
        return new String[]{owner, id};
    }

    /** A token of a user of the sign-in service (signed up first when new). */
    protected String token(String who, boolean signUp) {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        com.auth0.android.Auth0 auth0 = new com.auth0.android.Auth0(c.getString(R.string.com_auth0_client_id),
                RetrofitServiceFactory.at(c.getString(R.string.com_auth0_domain)));
        auth0.setOIDCConformant(false);
        com.auth0.android.authentication.AuthenticationAPIClient a = new com.auth0.android.authentication.AuthenticationAPIClient(auth0);
        if (signUp) a.signUp(who, password, "Username-Password-Authentication").execute();
        return a.login(who, password, "Username-Password-Authentication").execute().getIdToken();
    }

    /** A REST call of another user's app to the replacement backend. */
    protected static String call(String token, String method, String path, String json) throws java.io.IOException {
        okhttp3.Request r = new okhttp3.Request.Builder().url(Main.url() + "/" + path).header("Authorization", "Bearer " + token)
                .method(method, okhttp3.RequestBody.create(json, okhttp3.MediaType.parse("application/json"))).build();
        try (okhttp3.Response res = new okhttp3.OkHttpClient().newCall(r).execute()) {
            assertTrue(path + " " + res.code(), res.isSuccessful());
            return res.body().string();
        }
    }

    /** Runs a call of the app's services now (for what the replacement backend then lists). */
    protected static <T> T get(retrofit2.Call<T> call) {
        try {
            return call.execute().body();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static ConversationService api() {
        return RetrofitServiceFactory.getConversationService();
    }

    protected ViewPager pager() {
        return detail.findViewById(R.id.viewpager);
    }

    /** Taps a tab (0 activities, 1 messages) and waits for its list. */
    protected ListView tab(int index) {
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabs)).getTabAt(index).view.performClick();
        waitFor("tab " + index, () -> pager().getCurrentItem() == index && feed(index).getAdapter() != null);
        return feed(index);
    }

    protected ConversationDetailActivitiesFragment fragment(int index) {
        return index == 0 ? detail.activitiesFragment : detail.messagingFragment;
    }

    protected ListView feed(int index) {
        View v = fragment(index).getView();
        return v == null ? new ListView(detail) : v.findViewById(android.R.id.list);
    }

    /** The texts of a feed's rows as the app's adapter gives them. */
    protected static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof ConversationActivityViewModel) out.add(String.valueOf(((ConversationActivityViewModel) a.getItem(i)).getText()));
        return out;
    }

    protected static int row(ListView list, String text) {
        List<String> t = texts(list);
        assertTrue("row " + text + " in " + t, t.contains(text));
        return t.indexOf(text);
    }

    /** Taps a row of a feed, as a finger does (the row's own listener, else the list's). */
    protected static View tapRow(ListView list, int position) {
        View v = rowView(list, position);
        if (v.hasOnClickListeners()) v.performClick();
        else list.performItemClick(v, position, position);
        idle();
        return v;
    }

    protected static View rowView(ListView list, int position) {
        list.setSelection(position);
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static void layout(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    protected Menu menu() {
        idle();
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
    }

    /** Whether the menu shows the item, once the owner check the menu makes over the network has answered. */
    protected boolean shown(int id) {
        waitFor("the owner menu", () -> !(visible(R.id.action_leave_conversation) && visible(R.id.action_close_conversation)));
        return visible(id);
    }

    private boolean visible(int id) {
        MenuItem item = menu().findItem(id);
        return item != null && item.isVisible();
    }

    /** Presses a menu item the screen shows. */
    protected void menu(int id) {
        assertTrue("menu item shown", shown(id));
        menu().performIdentifierAction(id, 0);
        idle();
    }

    /** The dialog the app shows last (waits for one to show). */
    protected static AlertDialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected static String message(AlertDialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** The text of the snackbar the screen shows last. */
    protected String snackbar() {
        idle();
        TextView t = find(detail.getWindow().getDecorView(), TextView.class, v -> v.getId() == com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** The last window shown that holds a view of this type (e.g. a popup's content). */
    protected static <V extends View> V inWindows(Class<V> type, java.util.function.Predicate<V> match) {
        V found = null;
        for (View root : windows()) {
            V v = find(root, type, match);
            if (v != null) found = v;
        }
        return found;
    }
}
