/*
 * Pops up a panel for one message that lists the conversation's topics and lets the user assign
 * one, remove the message's current topic, or create a new topic that is then assigned. Each
 * choice is sent as an asynchronous Retrofit call. Successful responses are posted as a
 * ChatMessageEvent carrying the message id and its resulting topic, and creation or assignment
 * also asks the owning activity to reload its topics. The activity is held only through a
 * WeakReference, and that lookup silently does nothing once the activity has been collected.
 * TopicAdapter supplies the rows under a header holding the create field, and each RowHolder wires
 * its row's taps back to assignTopic or unassignTopic on the enclosing popup.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.ChatMessageEvent;
import com.ralnozo.bondle.model.ApplyTopicToMessageRequest;
import com.ralnozo.bondle.model.ConversationMessage;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UnifiedMessage;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a popup window for adding, removing, and assigning topics to a message.
 */
public class MessageTopicSettingsPopUpWindow extends RelativePopupWindow {
    private final String messageId;
    private final String conversationId;
    // our EditText field for the add topic field.
    private final EditText createTopicEditText;
    // our Button for the add topic field.
    private final Button createTopicButton;
    // our TextView for the add topic field.
    private final TextView createTopicLabel;
    /**
     * Weak so that pending network callbacks do not keep the activity from being
     * garbage-collected; populateTopics checks it for null each time.
     */
    private final WeakReference<ConversationDetailActivity> activityReference;
    private final TopicAdapter adapter;

    /**
     * Returns null when the message or its topic is null, so a message without a topic shows no
     * remove button on any row.
     */
    private static String getTopicId(ConversationMessage message) {
        if (message != null) {
            Topic topic = message.getTopic();
            if (topic != null) {
                return topic.getId();
            }
        }
        return null;
    }

    public MessageTopicSettingsPopUpWindow(
            ConversationDetailActivity activity, List<Topic> topics,
            ConversationMessage message, String conversationId) {
        // Delegates to the main constructor with the message's id and current topic id; the
        // UnifiedMessage constructor below does the same using its own topic id.
        this(activity, topics, message.getId(), conversationId, getTopicId(message));
    }

    public MessageTopicSettingsPopUpWindow(
            ConversationDetailActivity activity, List<Topic> topics,
            UnifiedMessage message, String conversationId) {
        this(activity, topics, message.getId(), conversationId, message.getTopicId());
    }

    public MessageTopicSettingsPopUpWindow(
            ConversationDetailActivity activity,
            List<Topic> topics,
            String messageId,
            String conversationId,
            String topicId) {
        activityReference = new WeakReference<>(activity);
        this.messageId = messageId;
        this.conversationId = conversationId;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View root = inflater.inflate(R.layout.manage_topics_popup, null);

        // The header is inflated without a parent and added to the list, so it scrolls as the
        // list's first row above the topics.
        View header = inflater.inflate(R.layout.message_topics_header, null);
        ListView topicListView = root.findViewById(android.R.id.list);
        createTopicLabel = header.findViewById(R.id.createTopicLabel);
        createTopicEditText = header.findViewById(R.id.createTopicEditText);
        createTopicButton = header.findViewById(R.id.createTopicButton);
        // topicId is the message's topic at the time the popup opens; rows compare against this
        // fixed value to decide where the remove button shows.
        adapter = new TopicAdapter(topics, topicId);

        createTopicButton.setOnClickListener(view -> createTopic());

        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        topicListView.addHeaderView(header);
        topicListView.setAdapter(adapter);

        setContentView(root);

        // Runs after the adapter exists because it reads the adapter's topic count.
        setUpCreateTopics();

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so the EditText can take keyboard input; outside touches dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(0);
    }

    private void setUpCreateTopics() {
        // Evaluated once at construction: with 24 topics the create controls show, while with 25
        // or more they are hidden.
        if (adapter.getCount() >= 25) {
            createTopicLabel.setVisibility(View.GONE);
            createTopicEditText.setVisibility(View.GONE);
            createTopicButton.setVisibility(View.GONE);
        } else {
            createTopicLabel.setVisibility(View.VISIBLE);
            createTopicEditText.setVisibility(View.VISIBLE);
            createTopicButton.setVisibility(View.VISIBLE);
        }
    }

    private void createTopic() {
        // Input that is empty after trimming, such as "   ", sends nothing. The trimmed text is
        // what the server receives.
        if (createTopicEditText.getText().toString().trim().length() > 0) {
            ConversationService conversationService =
                    RetrofitServiceFactory.getConversationService();
            Call<Topic> createTopicCall =
                    conversationService.addTopic(
                            conversationId, createTopicEditText.getText().toString().trim());
            createTopicCall.enqueue(
                    new Callback<Topic>() {
                        @Override
                        public void onResponse(Call<Topic> call, Response<Topic> response) {
                            if (response.isSuccessful()) {
                                // The activity reloads its topics as soon as creation succeeds,
                                // before the new topic is assigned to this message.
                                populateTopics();
                                Topic topic = response.body();
                                if (topic != null) {
                                    ApplyTopicToMessageRequest body =
                                            new ApplyTopicToMessageRequest(messageId, topic.getId());
                                    Call<ConversationMessage> assignTopicCall =
                                            conversationService.assignTopic(body);
                                    assignTopicCall.enqueue(
                                            new Callback<ConversationMessage>() {
                                                @Override
                                                public void onResponse(
                                                        Call<ConversationMessage> call,
                                                        Response<ConversationMessage> response) {
                                                    // The event carries the topic from the server's
                                                    // response. A response with no body is ignored
                                                    // without showing an error.
                                                    if (response.body() != null) {
                                                        EventBus.getDefault()
                                                                .post(
                                                                        new ChatMessageEvent(
                                                                                messageId,
                                                                                response.body().getTopic()));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(
                                                        Call<ConversationMessage> call, Throwable t) {
                                                    showFailure();
                                                }
                                            });
                                }
                            } else {
                                // A non-successful HTTP status while creating shows the same toast
                                // as a network failure.
                                showFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<Topic> call, Throwable t) {
                            showFailure();
                        }
                    });
        }
    }

    /**
     * Assigns the tapped topic to this message. On a response with a body it posts the resulting
     * topic and reloads the activity's topics; a response without a body does nothing.
     */
    private void assignTopic(String topicId) {
        ApplyTopicToMessageRequest body = new ApplyTopicToMessageRequest(messageId, topicId);
        ConversationService service = RetrofitServiceFactory.getConversationService();
        Call<ConversationMessage> call = service.assignTopic(body);
        call.enqueue(
                new Callback<ConversationMessage>() {
                    @Override
                    public void onResponse(
                            Call<ConversationMessage> call, Response<ConversationMessage> response) {
                        if (response.body() != null) {
                            EventBus.getDefault()
                                    .post(new ChatMessageEvent(messageId, response.body().getTopic()));
                            populateTopics();
                        }
                    }

                    @Override
                    public void onFailure(Call<ConversationMessage> call, Throwable t) {
                        showFailure();
                    }
                });
    }

    /**
     * Sends the same request shape as assignTopic to the unassign endpoint. The resulting topic is
     * posted as an event, but the activity's topics are not reloaded.
     */
    private void unassignTopic(String topicId) {
        ApplyTopicToMessageRequest body = new ApplyTopicToMessageRequest(messageId, topicId);
        ConversationService service = RetrofitServiceFactory.getConversationService();
        Call<ConversationMessage> call = service.unassignTopic(body);
        call.enqueue(
                new Callback<ConversationMessage>() {
                    @Override
                    public void onResponse(
                            Call<ConversationMessage> call, Response<ConversationMessage> response) {
                        if (response.body() != null) {
                            EventBus.getDefault()
                                    .post(new ChatMessageEvent(messageId, response.body().getTopic()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ConversationMessage> call, Throwable t) {
                        showFailure();
                    }
                });
    }

    private void showFailure() {
        // The EditText's context is used because the popup keeps no Context field of its own.
        Toast.makeText(
                        createTopicEditText.getContext(),
                        R.string.error_please_try_again_later,
                        Toast.LENGTH_SHORT)
                .show();
    }

    private void populateTopics() {
        ConversationDetailActivity conversationDetailActivity = activityReference.get();
        if (conversationDetailActivity != null) {
            conversationDetailActivity.populateTopics();
        }
    }

    /**
     * Supplies topic rows in list order. Positions here exclude the header, and a null list counts
     * as empty.
     */
    private class TopicAdapter extends BaseAdapter {
        private final List<Topic> topics;
        private final String topicId;

        public TopicAdapter(List<Topic> topics, String topicId) {
            this.topics = topics;
            this.topicId = topicId;
        }

        @Override
        public int getCount() {
            return topics != null ? topics.size() : 0;
        }

        @Override
        public Topic getItem(int i) {
            return topics.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids are not stable across list changes.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Topic topic = getItem(i);
            final Context context = viewGroup.getContext();
            RowHolder holder;
            if (convertView != null) {
                // A recycled row already carries its RowHolder as a tag; new rows are inflated and
                // tagged once.
                holder = (RowHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.message_topics_row, viewGroup, false);
                holder = new RowHolder(convertView);
                convertView.setTag(holder);
            }
            holder.setRowData(context, topic, topicId);
            return convertView;
        }
    }

    private class RowHolder {

        private final TextView topicName;
        private final Button removeButton;

        /**
         * Tolerates a null row by leaving both views null; setRowData then skips whatever is
         * missing.
         */
        public RowHolder(View rowView) {
            if (rowView != null) {
                topicName = rowView.findViewById(R.id.topic_name);
                removeButton = rowView.findViewById(R.id.remove_button);
            } else {
                topicName = null;
                removeButton = null;
            }
        }

        /**
         * Listeners are rebound on every call, so a recycled row always acts on the topic it now
         * shows.
         */
        public void setRowData(Context context, Topic topic, String messageTopicId) {
            if (topic != null) {
                if (topicName != null) {
                    ColorStateList colorStateList = ColorGenerator.get(context).getColorStateList(topic);
                    // The cast requires the topic name's background in the row layout to be a
                    // GradientDrawable, whose fill is then set to the topic's color list.
                    GradientDrawable drawable = (GradientDrawable) topicName.getBackground();
                    topicName.setText(topic.getName());
                    topicName.setOnClickListener(view -> assignTopic(topic.getId()));
                    drawable.setColor(colorStateList);
                }
                if (removeButton != null) {
                    // Only the row for the message's topic at opening time offers removal. Other
                    // rows use INVISIBLE, which keeps the button's space so the names stay
                    // aligned.
                    if (topic.getId().equals(messageTopicId)) {
                        removeButton.setOnClickListener(v -> unassignTopic(topic.getId()));
                        removeButton.setVisibility(View.VISIBLE);
                    } else {
                        removeButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
