/*
 * Drives the push messaging service by handing it raw intents built like those the host delivers,
 * with no real messaging backend involved. One test covers a push while the app is in front (an
 * in-app banner) and while it is in the background (a system notification whose tap opens a
 * conversation). The other checks the manifest wiring and token logging, a push standing in for a
 * closed socket (list reload plus socket service restart), and the layout of a task reminder
 * banner. Both rely on the signed-in state, the `main` screen and the timing helpers they inherit.
 */
package com.ralnozo.bondle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.conversation.ActiveConversationFragment;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.model.AddConversationMessageRequest;
import com.ralnozo.bondle.service.firebase.BondleFirebaseMessagingService;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends JobsBase {

    /** A push as the host hands it to the messaging service: the notification part and the data keys. */
    private static Intent push(String title, String body, String clickAction, String... data) {
        // The "gcm.n.*" extras carry the notification part (title, body, click action). The
        // remaining varargs are copied as plain data extras.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Each push gets its own random message id, so two pushes in one test are never the same
        // message.
        i.putExtra("google.message_id", java.util.UUID.randomUUID().toString());
        i.putExtra("gcm.n.e", "1");
        i.putExtra("gcm.n.title", title);
        i.putExtra("gcm.n.body", body);
        i.putExtra("gcm.n.click_action", clickAction);
        // Data comes as key, value pairs: ("conversation_id", id) gives one extra. An odd count
        // throws on the last key, because data[k + 1] runs past the array.
        for (int k = 0; k < data.length; k += 2) i.putExtra(data[k], data[k + 1]);
        return i;
    }

    /**
     * Makes Robolectric's ActivityManager list only this process, marked IMPORTANCE_CACHED, so
     * code that reads the running processes' importance sees the app as not in front.
     */
    private static void inBackground() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(),
                Process.myPid(), null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void job68_pushMessageService() throws Exception {
        signUpWithSocket();
        inFront(main);
        String id = demoId();
        // One service instance is created and reused; handleIntent is called directly, so delivery
        // runs synchronously on the test thread.
        BondleFirebaseMessagingService fcm = Robolectric.buildService(BondleFirebaseMessagingService.class).create().get();
        // in front: the app's banner over the open screen
        fcm.handleIntent(push("New message", "Ann: hello", "ConversationDetailMessage", "conversation_id", id));
        later(100); // the banner is posted 100 ms later
        waitFor("the banner", () -> shown(main.getWindow().getDecorView()).contains("New message\nAnn: hello"));

        // in the background: the notification, whose tap opens the conversation on its messages
        inBackground();
        fcm.handleIntent(push("New message", "Ann: again", "ConversationDetailMessage", "conversation_id", id));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push sent while in front produced a banner rather than a notification, so the first
        // posted notification is the background one.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ann: again", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's saved intent is resolved through the package manager to learn which
        // screen a tap opens. That same intent then launches the screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ConversationDetailActivity.class.getName(), screen.activityInfo.name);
        ConversationDetailActivity detail = Robolectric.buildActivity(ConversationDetailActivity.class, tap).setup().get();
        waitFor("the conversation", () -> shown(detail.getWindow().getDecorView()).contains("Welcome!"));
        later(1000); // the messages tab comes 1 s later
        // Item 1 is the messages page of the conversation's pager.
        assertEquals(1, detail.getCurrentItem());
    }

    @Test
    public void pushRules() throws Exception {
        // one service takes the messaging events; it also takes the new registration token (logged)
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Exactly one service in the package may answer the messaging event action; a second
        // declared handler would make this list longer.
        assertEquals(Collections.singletonList(BondleFirebaseMessagingService.class.getName()), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(event, 0).stream().map(r -> r.serviceInfo.name).collect(java.util.stream.Collectors.toList()));
        BondleFirebaseMessagingService fcm = Robolectric.buildService(BondleFirebaseMessagingService.class).create().get();
        fcm.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        // The token arrives as the "token" extra of NEW_TOKEN and is only checked through the
        // app's log tag.
        assertTrue(ShadowLog.getLogsForTag("Bondle Android").stream().anyMatch(l -> l.msg.contains("Refreshed token: token-1")));

        signUpWithSocket();
        inFront(main);
        String id = demoId();
        // with the socket down, a push stands in for it: the list reloads and the socket service is started again
        Main.closeSockets();
        waitFor("the close", () -> !BondleApp.isSocketConnected);
        // the list drops a reload while its last load runs, so the push comes once that is done
        java.lang.reflect.Field list = ConversationActivity.class.getDeclaredField("activeConversationFragment"), loading = ActiveConversationFragment.class.getDeclaredField("processing");
        list.setAccessible(true);
        loading.setAccessible(true);
        waitFor("the list's last load", () -> { try { return !loading.getBoolean(list.get(main)); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        // Drains every already-recorded service start, so the one read after the push can only
        // come from that push.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        // The message is added through REST while no socket is open, so only the reload the push
        // triggers can bring it onto the screen.
        RetrofitServiceFactory.getConversationService().addMessage(new AddConversationMessageRequest(id, "Sent while the socket was down")).execute();
        fcm.handleIntent(push("New message", "Ann: hi", "ConversationDetailMessage", "conversation_id", id));
        waitFor("the reloaded list", () -> shown(main.getWindow().getDecorView()).contains("Sent while the socket was down"));
        assertEquals(WebSocketService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // a task reminder's banner puts a line break after each ": " and ", "
        fcm.handleIntent(push("Task reminder", "Due: Mon, 9:00", "Tasks"));
        later(100);
        // The title comes first, then a line break, then the body; the space after "Due:" and
        // after "Mon," becomes a line break.
        assertTrue(shown(main.getWindow().getDecorView()).contains("Task reminder\nDue:\nMon,\n9:00"));
    }
}
