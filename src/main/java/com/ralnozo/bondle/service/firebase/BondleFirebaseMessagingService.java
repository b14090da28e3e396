/*
 * Handles incoming Firebase messages that carry a notification. It first collects conversation,
 * document and task ids from the data. When both title and body are present, it posts EventBus
 * events chosen by the click action and shows an in-app alert over the resumed activity; otherwise
 * it only makes sure the socket service is running. Both paths start WebSocketService only when
 * BondleApp.isSocketConnected is false and the service is not already running. The resumed
 * activity, found by reflection, decides together with the selection held in BondleApp whether the
 * alert appears.
 */
package com.ralnozo.bondle.service.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.ChatMessageEvent;
import com.ralnozo.bondle.common.events.ConversationsEvent;
import com.ralnozo.bondle.common.events.DocumentCommentEvent;
import com.ralnozo.bondle.common.events.ParticipantEvent;
import com.ralnozo.bondle.common.events.TaskCommentEvent;
import com.ralnozo.bondle.common.events.TaskEvent;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.document.DocumentNoteActivity;
import com.ralnozo.bondle.service.WebSocketService;
import com.ralnozo.bondle.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.logger.Logger;
import com.tapadoo.alerter.Alerter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Extending the token service means new tokens are still logged through the inherited onNewToken.
 */
public class BondleFirebaseMessagingService extends BondleFirebaseInstanceIdService {

    // Finds the currently resumed activity through the hidden ActivityThread
    public static Activity getActivity() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, InvocationTargetException, IllegalAccessException {
        // Reads the private mActivities map of the process's ActivityThread; any missing class,
        // method or field surfaces as one of the checked exceptions declared above.
        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);

        Map activities = (Map) activitiesField.get(activityThread);
        if(activities == null)
            return null;
        // Returns the first record whose paused flag is false, so if several are unpaused the
        // map's iteration order decides; null comes back when all are paused or the map is null.
        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            }
        }

        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a notification part is ignored entirely, even if it carries data.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if(notification != null) {
            String conversationId = null;
            String documentId = null;
            String taskId = null;
            Map<String, String> mapData = remoteMessage.getData();
            // Keys that are absent leave their id null, and any other keys are ignored.
            Iterator<Map.Entry<String, String>> iterator = mapData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if ("conversation_id".equals(entry.getKey()))
                    conversationId = entry.getValue();

                if ("document_id".equals(entry.getKey()))
                    documentId = entry.getValue();

                if ("task_id".equals(entry.getKey()))
                    taskId = entry.getValue();
            }

            String clickAction = notification.getClickAction();
            String title = notification.getTitle();
            String body = notification.getBody();

            // A notification missing its title or body shows nothing and only ensures the socket
            // service runs.
            if(title != null && body != null)
                handleNotification(clickAction, conversationId, title, body, documentId, taskId);
            else {
                // The check and the start run under this object's lock, so they run as one step
                // with respect to the matching block in handleNotification.
                synchronized (this) {
                    if (!BondleApp.isSocketConnected && !Utils.isWebSocketServiceRunning(getApplicationContext())) {
                        startService(new Intent(getBaseContext(), WebSocketService.class));
                    }
                }
            }
        }
    }

    private void handleNotification(String clickAction, String conversationId, String title, String body, String documentId, String taskId) {
        // A body that is present but empty does nothing at all, not even the service start.
        if(!TextUtils.isEmpty(body)) {
            try {
                // A ChatMessageEvent is posted only while the socket is flagged down and the data
                // named a conversation.
                if (! BondleApp.isSocketConnected) {
                    if (conversationId != null) {
                        EventBus.getDefault().post(new ChatMessageEvent(conversationId));
                    }
                }

                synchronized (this) {
                    if (!BondleApp.isSocketConnected && !Utils.isWebSocketServiceRunning(getApplicationContext())) {
                        startService(new Intent(getBaseContext(), WebSocketService.class));
                    }
                }

                // At most one event is posted, since the compared actions all differ; an unknown
                // action, or ConversationDetailMessage, posts none and only affects the alert
                // below.
                if(clickAction != null) {
                    if(clickAction.equals("ConversationDetailDocumentNote")) {
                        DocumentCommentEvent event = new DocumentCommentEvent();
                        // The id is null when the data had no document_id key.
                        event.setFileId(documentId);
                        EventBus.getDefault().post(event);
                    }
                    if(clickAction.equals("ConversationDetailTaskNote")) {
                        TaskCommentEvent event = new TaskCommentEvent();
                        event.setTaskId(taskId);
                        EventBus.getDefault().post(event);
                    }
                    if(clickAction.equals("Conversations")) {
                        EventBus.getDefault().post(new ConversationsEvent());
                    }
                    if(clickAction.equals("Tasks")) {
                        EventBus.getDefault().post(new TaskEvent());
                    }
                    if(clickAction.equals("ConversationDetailParticipants")) {
                        EventBus.getDefault().post(new ParticipantEvent());
                    }
                }

                // getActivity runs after the events and the service start, so a reflection
                // failure skips only the alert below.
                Activity activity = getActivity();
                // On the conversation screen a ConversationDetailMessage push is settled here, so
                // it never reaches the final else.
                if(activity instanceof ConversationDetailActivity && "ConversationDetailMessage".equals(clickAction)) {
                    final ConversationDetailActivity conversationActivity = (ConversationDetailActivity) activity;
                    int currPos = conversationActivity.getCurrentItem();
                    if(currPos != 0 && currPos != 1) {
                        // no message alert while one of the first two pages is shown
                        if (conversationId != null && conversationId.equals(BondleApp.SELECTED_CONVERSATION.getId())) {
                            // If the push belongs to the selected conversation, the pager jumps to
                            // page 0 and the alert still shows; the page change is posted with
                            // runOnUiThread because onMessageReceived runs on the messaging
                            // service's worker thread.
                            conversationActivity.runOnUiThread(() -> conversationActivity.setCurrentItem(0));
                        }
                        showAlert(activity, title, body);
                    }
                } else if (activity instanceof DocumentNoteActivity && documentId != null && "ConversationDetailDocumentNote".equals(clickAction) && documentId.contentEquals(BondleApp.SELECTED_FILE_ID_FOR_NOTES)) {
                    Logger.d("don't display notification");
                } else {
                    // Every other case reaches showAlert, including a null activity, where
                    // showAlert then shows nothing.
                    showAlert(activity, title, body);
                }
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException e) {
                Logger.e("Unable to get activity: " + e.getMessage());
            }
        }
    }

    private void showAlert(Activity activity, final String title, final String body) {
        // The title match ignores case, and each ": " and ", " in a reminder gains a line break,
        // so "Review: Monday, noon" shows as three lines.
        if (title.equalsIgnoreCase("Task reminder")) {
            // Both branches post to the main thread after 100 ms because the caller runs on a
            // worker thread, and each alert stays up for 7000 ms, seven seconds.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                String newString = body.replace(": ", ":\n").replace(", ", ",\n");
                if(activity != null)
                    Alerter.create(activity)
                            .setTitle(title)
                            .setText(newString)
                            .setBackgroundResource(R.color.malibu)
                            .setDuration(7000)
                            .show();
            }, 100);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> {
                if(activity != null)
                    Alerter.create(activity)
                            .setTitle(title)
                            .setText(body)
                            .setBackgroundResource(R.color.malibu)
                            .setDuration(7000)
                            .show();
            }, 100);
        }
    }
}
