/*
 * Checks that the socket service delivers changes made elsewhere through the REST API to each
 * screen that shows them: the conversation list, the message, task and document tabs, and the
 * notes screen. showsAfter waits for a screen's loaded state, runs the change and waits for the
 * pushed text. The other tests cover a 30 s reconnect after a close, a second start that must not
 * open a second session, reconnecting when a network appears after an offline start, and a refused
 * socket when no id token exists. The flag BondleApp.isSocketConnected is the shared signal polled
 * throughout.
 */
package com.ralnozo.bondle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.google.android.material.tabs.TabLayout;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationNoteActivity;
import com.ralnozo.bondle.model.AddConversationMessageRequest;
import com.ralnozo.bondle.model.AddConversationNoteRequest;
import com.ralnozo.bondle.model.CreateTaskRequest;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSocketJobsTest extends JobsBase {

    /** Once the screen shows `ready`, a change made elsewhere through the REST API shows there when its pushed event arrives. */
    private static void showsAfter(Activity screen, String ready, String text, Runnable change) {
        // Waiting for the loaded text first means the new text can only come from the pushed
        // event, not from the screen's initial load.
        waitFor(ready, () -> shown(screen.getWindow().getDecorView()).contains(ready));
        change.run();
        waitFor(text, () -> shown(screen.getWindow().getDecorView()).contains(text));
    }

    /**
     * Retrofit's execute throws the checked IOException, which a Runnable cannot; it is rethrown
     * unchecked. An HTTP error status returns normally.
     */
    private static void run(retrofit2.Call<?> call) {
        try {
            call.execute();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void job67_webSocketService() throws Exception {
        signUpWithSocket();
        String id = demoId();
        ConversationService api = RetrofitServiceFactory.getConversationService();
        showsAfter(main, "Getting started", "Renamed elsewhere", () -> run(api.editConversationName(id, "Renamed elsewhere")));

        ConversationDetailActivity detail = openFirstConversation();
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // Tabs load asynchronously; the test needs all four, using index 1 for messages, 2 for
        // tasks and 3 for documents.
        waitFor("the tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(1).select();
        showsAfter(detail, "Welcome!", "Hello from elsewhere", () -> run(api.addMessage(new AddConversationMessageRequest(id, "Hello from elsewhere"))));
        tabs.getTabAt(2).select();
        CreateTaskRequest task = new CreateTaskRequest();
        task.setConversationId(id);
        task.setTitle("Task from elsewhere");
        showsAfter(detail, "0 of 0 tasks", "Task from elsewhere", () -> run(api.createTask(task)));
        tabs.getTabAt(3).select();
        // The upload sends the conversation id as a text part and the file as a multipart field
        // named "file".
        showsAfter(detail, "Archive", "elsewhere.txt", () -> run(RetrofitServiceFactory.getFileService().upload(RequestBody.create(id, MediaType.get("text/plain")),
                MultipartBody.Part.createFormData("file", "elsewhere.txt", RequestBody.create("hi", MediaType.get("text/plain"))))));

        shadowOf(detail).clickMenuItem(R.id.action_personal_notes);
        ConversationNoteActivity notes = next(ConversationNoteActivity.class);
        showsAfter(notes, "No notes in this", "Note from elsewhere", () -> run(api.addNote(id, new AddConversationNoteRequest(id, "Note from elsewhere"))));

        // a close: nothing arrives until the service reconnects 30 s later
        Main.closeSockets();
        waitFor("the close", () -> !BondleApp.isSocketConnected);
        run(api.addNote(id, new AddConversationNoteRequest(id, "Note while closed")));
        // 29 000 ms after the close the note must still be missing; the further 1 000 ms makes the
        // full 30 s at which the service reconnects.
        later(29000);
        assertFalse(shown(notes.getWindow().getDecorView()).contains("Note while closed"));
        later(1000);
        waitFor("the reconnect", () -> BondleApp.isSocketConnected);
        showsAfter(notes, "Note from", "Note after the reconnect", () -> run(api.addNote(id, new AddConversationNoteRequest(id, "Note after the reconnect"))));
    }

    /** Counts the events the socket service posts. */
    public static class Events {
        /**
         * An atomic counter, because EventBus's default mode calls the subscriber on the posting
         * thread, which need not be the test thread.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void on(WebSocketEvent event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void aSecondStartKeepsOneSession() throws Exception {
        signUpWithSocket();
        // A second start command (start id 2) for the running service; a duplicate session would
        // deliver the same note twice.
        socket.startCommand(0, 2);
        waitFor("the new session", () -> BondleApp.isSocketConnected);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            run(RetrofitServiceFactory.getConversationService().addNote(demoId(), new AddConversationNoteRequest(demoId(), "Once")));
            waitFor("the event", () -> events.count.get() > 0);
            // Gives a possible second event 500 ms to arrive before the count is checked to be
            // exactly one.
            Thread.sleep(500);
            assertEquals(1, events.count.get());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void aNetworkArrivingAfterAnOfflineStartReconnects() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after simulating an offline
        // start.
        NetworkInfo online = network.getActiveNetworkInfo();
        signUpAndOpen(ConversationActivity.class);
        shadowOf(network).setActiveNetworkInfo(null);
        // The flag is cleared by hand so the wait below sees the new service's connection, not one
        // left from sign-up.
        BondleApp.isSocketConnected = false;
        socket = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
        waitFor("the socket", () -> BondleApp.isSocketConnected); // this machine's server is still reached
        Main.closeSockets();
        waitFor("the close", () -> !BondleApp.isSocketConnected);
        later(30000); // the retry finds no network
        shadowOf(network).setActiveNetworkInfo(online);
        // The shadow does not call network callbacks itself, so each registered callback's
        // onAvailable is invoked by hand with the restored network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) callback.onAvailable(network.getActiveNetwork());
        waitFor("the reconnect", () -> BondleApp.isSocketConnected);
    }

    @Test
    public void withoutAnIdTokenTheServerRefusesTheSocket() {
        // No sign-up runs first, so the service connects without an id token and the server
        // refuses it.
        org.robolectric.android.controller.ServiceController<WebSocketService> service =
                org.robolectric.Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
        waitFor("the refusal", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("Bondle Android").stream().anyMatch(l -> l.msg.contains("Stomp client error")));
        assertFalse(BondleApp.isSocketConnected);
        // Destroys the service so it does not keep reconnecting into later tests.
        service.destroy();
    }
}
