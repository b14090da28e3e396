/*
 * Shows a popup listing a conversation's topics, with a header row for creating a topic and edit
 * and remove buttons on each row. Each change goes to the conversation service as an asynchronous
 * call. A successful create, edit or remove calls refreshTopics, which fetches the list again,
 * sorts it and hands it to the adapter. refreshTopics then asks the owning activity to repopulate
 * its topics. The create header is shown or hidden by setUpCreateTopics, which compares the
 * adapter's count with a limit taken from the configured topic colors.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.Utils;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A RelativePopupWindow whose content is a ListView; the topic-creation controls sit in the list
 * header.
 */
public class ManageTopicsPopUpWindow extends RelativePopupWindow {

    private final TextView createTopicLabel;
    private final EditText createTopicEditText;
    private final Button createTopicButton;
    private final TopicAdapter adapter;
    /**
     * Weak, so pending network callbacks do not keep a finished activity alive; most callbacks
     * fetch it and skip activity work when it is gone.
     */
    private final WeakReference<ConversationDetailActivity> activityReference;
    private final String conversationId;
    /**
     * Topic count at which creation is disabled.
     */
    private final int maximumTopics;

    public ManageTopicsPopUpWindow(final ConversationDetailActivity activity, final List<Topic> topics, String conversationId) {

        super();
        // One less than the number of topic colors; with 8 colors in topic_colors this is 7, so
        // the create header hides once 7 topics exist.
        this.maximumTopics = activity.getResources().getIntArray(R.array.topic_colors).length -1;
        this.activityReference = new WeakReference<>(activity);
        this.conversationId = conversationId;

        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because the popup, not a view group, hosts the result.
        final View view = inflater.inflate(R.layout.manage_topics_popup, null);
        final View headerView = inflater.inflate(R.layout.manage_topics_header, null);
        final ListView listView = view.findViewById(android.R.id.list);

        createTopicLabel = headerView.findViewById(R.id.createTopicLabel);
        createTopicEditText = headerView.findViewById(R.id.createTopicEditText);
        createTopicButton = headerView.findViewById(R.id.createTopicButton);

        adapter = new TopicAdapter(topics);

        createTopicButton.setOnClickListener(v -> {
            createTopic();
        });

        // Header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        setContentView(view);
        // Runs after the adapter exists, so the header starts out matching the initial topic
        // count.
        setUpCreateTopics();

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the header's EditText can receive keyboard input.
        setFocusable(true);
        setOutsideTouchable(true);
        // Outside-touch dismissal relies on a background drawable being set; transparent keeps the
        // layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(0);

    }

    /**
     * Fetches the conversation's topics again and updates both this popup and the activity; the
     * create, edit and remove flows call it after they succeed.
     */
    final void refreshTopics() {
        RetrofitServiceFactory.getConversationService()
                .listTopics(conversationId)
                .enqueue(new Callback<List<Topic>>() {
                    @Override
                    public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                        if(response.isSuccessful()) {
                            ConversationDetailActivity activity = activityReference.get();
                            List<Topic> topics = response.body();

                            if(topics != null) {
                                // Sorting uses Topic's natural ordering, so Topic must be
                                // Comparable.
                                Collections.sort(topics);
                                setUpCreateTopics();
                                adapter.setTopics(topics);
                                // Reruns the limit check against the new count, so the header
                                // hides or reappears to match the refreshed list.
                                setUpCreateTopics();
                            }

                            // The activity is told to repopulate even when the body was null, as
                            // long as the call succeeded.
                            if(activity != null) {
                                activity.populateTopics();
                            }
                        }
                    }

                    // A network failure is ignored, and the list keeps its previous contents.
                    @Override
                    public void onFailure(Call<List<Topic>> call, Throwable t) {

                    }
                });
    }

    /**
     * Hides all three creation controls together at or above maximumTopics and shows them below
     * it; for example, a limit of 7 with 7 topics hides them.
     */
    private void setUpCreateTopics() {
        if(adapter.getCount() >= maximumTopics) {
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
        // Blank or whitespace-only input sends no request; the trimmed text is what gets stored.
        if(createTopicEditText.getText().toString().trim().length() > 0) {
            RetrofitServiceFactory.getConversationService()
                    .addTopic(conversationId, createTopicEditText.getText().toString().trim())
                    .enqueue(new Callback<Topic>() {
                        @Override
                        public void onResponse(Call<Topic> call, Response<Topic> response) {
                            if(response.isSuccessful()) {
                                // Input is cleared only on success, so typed text stays in place
                                // after a failed call.
                                createTopicEditText.setText("");
                                createTopicEditText.clearFocus();

                                refreshTopics();
                            }
                        }

                        @Override
                        public void onFailure(Call<Topic> call, Throwable t) {
                            // Only transport failures show a toast; an unsuccessful HTTP response
                            // does nothing.
                            Toast.makeText(createTopicEditText.getContext(), R.string.error_please_try_again_later, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Deletes a topic on the server, then refreshes the topic list and the activity's messages.
     */
    private void removeTopic(String topicId) {
        RetrofitServiceFactory.getConversationService()
                .removeTopic(topicId)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if(response.isSuccessful()) {
                            ConversationDetailActivity activity = activityReference.get();
                            // The activity is read before refreshing, and the popup refresh runs
                            // even if the activity has gone.
                            refreshTopics();

                            if(activity != null) {
                                activity.refreshMessages();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
    }

    /**
     * Opens a rename dialog pre-filled with the current name; the dialog needs a live activity, so
     * it returns early without one.
     */
    private void editTopic(Topic topic) {
        ConversationDetailActivity activity = activityReference.get();

        if(activity == null)
            return;

        AlertDialog.Builder alertDialogEdit = new AlertDialog.Builder(activity);
        alertDialogEdit.setTitle(activity.getString(R.string.menu_edit_topic_name));

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.topic_dialog, null);
        alertDialogEdit.setView(dialogView);

        String previousName = topic.getName();
        final EditText editText = (EditText) dialogView.findViewById(R.id.edittext);
        // Applies the font loaded through FontCache from the bundled asset path.
        editText.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", activity));

        editText.setText(previousName);
        // Puts the cursor at the end of the pre-filled name.
        editText.setSelection(previousName.length());

        alertDialogEdit.setPositiveButton(
                activity.getString(R.string.ok),
                (dialog, whichButton) -> {

                    // The trimmed name is what gets sent.
                    String name = editText.getText().toString().trim();

                    if (!TextUtils.isEmpty(name)) {
                        RetrofitServiceFactory.getConversationService()
                                .updateTopic(topic.getId(), name)
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        try {
                                            if (response.isSuccessful()) {
                                                refreshTopics();
                                            } else {
                                                // Server error details go to Utils.handleError;
                                                // reading the body can throw the IOException handled
                                                // below.
                                                ResponseBody body = response.errorBody();

                                                if (body != null) {
                                                    Utils.handleError(activity, body.string());
                                                }
                                            }
                                        } catch (IOException e) {
                                            // Uses the activity captured when the dialog opened,
                                            // not the weak reference.
                                            activity.showErrorMessage(activity.getString(R.string.error_when_editing_con_name) + e.getMessage());
                                        }
                                        // The dialog closes after any response, whether it
                                        // succeeded or failed.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        activity.showErrorMessage(activity.getString(R.string.failure_when_editing_the_con_name) + t.getMessage());
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // An empty or whitespace-only name closes the dialog and shows an error
                        // instead of calling the service.
                        dialog.dismiss();
                        activity.showErrorMessage(activity.getString(R.string.con_name_must_not_be_empty));
                    }
                });

        alertDialogEdit.setNegativeButton(
                activity.getString(R.string.cancel),
                (dialog, whichButton) -> dialog.cancel());

        AlertDialog alert = alertDialogEdit.create();
        alert.show();
    }

    /**
     * Backs the ListView rows; the list reference is replaced wholesale by setTopics.
     */
    private class TopicAdapter extends BaseAdapter {

        private List<Topic> topics;

        public TopicAdapter(List<Topic> topics) {
            this.topics = topics;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so a null body never reaches the adapter through
            // refreshTopics and the initial list may be null.
            return topics != null ? topics.size() : 0;
        }

        @Override
        public Topic getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because topics carry string ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ManageTopicsPopUpWindow.RowHolder holder;
            final Topic topic = getItem(position);
            Context context = parent.getContext();

            // Recycled rows reuse the RowHolder stored in their tag, so inflation and view lookups
            // happen once per row view.
            if (view != null) {
                holder = (ManageTopicsPopUpWindow.RowHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.manage_topics_row, parent, false);
                holder = new ManageTopicsPopUpWindow.RowHolder(view);
                view.setTag(holder);
            }

            holder.setRowData(context, topic);

            return view;
        }

        /**
         * Replaces the backing list and redraws; the list is stored as given.
         */
        public void setTopics(List<Topic> topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's views and binds a topic's name, color and button actions to them.
     */
    private class RowHolder {

        private final TextView topicName;
        private final Button removeButton;
        private final Button editButton;

        public RowHolder(View view) {

            // A null view leaves every field null, and setRowData checks each one before use.
            if(view != null) {
                topicName = view.findViewById(R.id.topic_name);
                editButton = view.findViewById(R.id.edit_button);
                removeButton = view.findViewById(R.id.remove_button);
            } else {
                topicName = null;
                editButton = null;
                removeButton = null;
            }
        }

        public void setRowData(Context context, final Topic topic) {
            if(topic != null) {

                if (topicName != null) {
                    ColorStateList color = ColorGenerator.get(context).getColorStateList(topic);
                    // The name view's background must be a GradientDrawable for this cast to
                    // succeed; its fill is recolored per topic.
                    GradientDrawable bubble = (GradientDrawable) topicName.getBackground();
                    topicName.setText(topic.getName());
                    bubble.setColor(color);
                }

                if (editButton != null) {
                    // Listeners are reassigned on each bind, so a recycled row acts on the topic
                    // it currently shows.
                    editButton.setOnClickListener((view) -> {
                        editTopic(topic);
                    });
                }

                if (removeButton != null) {
                    removeButton.setOnClickListener((view) -> {
                        ConversationDetailActivity activity = activityReference.get();

                        if (activity != null) {
                            // Removal goes through a confirmation dialog naming the topic, and it
                            // is skipped when the activity has gone.
                            new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.remove_topic))
                                    .setMessage(activity.getString(R.string.remove_topic_confirm_message, topic.getName()))
                                    .setPositiveButton(activity.getString(R.string.remove), (dialog, which) -> removeTopic(topic.getId()))
                                    .setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        }
    }
}
