package com.ralnozo.bondle.conversation;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.auth0.android.lock.LockActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.BondleApp;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the conversation jobs: other users' doings through the backend's routes, sign-in, the list rows. */
abstract class ConversationJobs extends AppRun {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final Map<String, String> tokens = new HashMap<>();

    @Before
    public void clearAppWideState() { // it outlives a test
        BondleApp.conversationListQuery = ""; // another test's search would be restored
        BondleApp.SELECTED_PARTICIPANTS = null; // another test's participants and owner flag would decide ownership
        BondleApp.SELECTED_IS_OWNER = false;
    }

    /** Calls a route of the replacement backend as the given user, who is signed in (and created) with this test's password. */
    JsonElement as(String who, String method, String path, Object body) throws IOException {
        String server = System.getProperty("bondle.server");
        String token = tokens.get(who);
        if (token == null) {
            JsonObject login = call(new Request.Builder().url(server + "/oauth/ro").post(json(Map.of(
                    "client_id", "test", "username", who, "password", password, "connection", "Username-Password-Authentication")))).getAsJsonObject();
            tokens.put(who, token = login.get("id_token").getAsString());
            if (who.equals(email) && as(who, "GET", "api/conversations/need-to-create-demo-conversation", null).getAsBoolean())
                as(who, "POST", "api/conversations/create-system-conversations", null); // this test's user has been here before: the demo is its oldest
        }
        return call(new Request.Builder().url(server + "/" + path).header("Authorization", "Bearer " + token)
                .method(method, body == null && method.equals("GET") ? null : json(body == null ? Map.of() : body)));
    }

    private static RequestBody json(Object body) {
        return RequestBody.create(new Gson().toJson(body), MediaType.get("application/json"));
    }

    private static JsonElement call(Request.Builder request) throws IOException {
        try (Response r = HTTP.newCall(request.build()).execute()) {
            String text = r.body().string();
            if (!r.isSuccessful()) throw new IOException(r.code() + " " + text);
            return text.isEmpty() ? null : JsonParser.parseString(text);
        }
    }

    /** Creates a conversation as the given user and returns its id. */
    String create(String who, String topic, String... invitees) throws IOException {
        return as(who, "POST", "api/conversations/create-and-invite-external-users", Map.of("topic", topic, "emailAddresses", List.of(invitees)))
                .getAsJsonObject().getAsJsonObject("conversation").get("id").getAsString();
    }

    /** The launcher, then "Log in" on the sign-in screen as this test's returning user: the conversation list. */
    ConversationActivity logIn() throws IOException {
        as(email, "GET", "api/users/me", null);
        LockActivity lock = openSignIn();
        submit(lock, email, password, "Log in");
        ConversationActivity main = next(ConversationActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the intro the list starts
        return main;
    }

    /** Lays the list out tall enough to bind every row and returns the rows' views. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
