/*
 * Base for BaseAdapter message lists: it keeps the items in a private list, serves getCount and
 * getItem by index, and uses the position as the item id. Subclasses supply selection, topic
 * editing and lookup of a message's position. removeDeletedMessage, clearMessages and
 * updateMessage redraw the list after changing it; clear and addAll do not.
 */
package com.ralnozo.bondle.conversation;

import android.view.View;
import android.widget.BaseAdapter;

import com.ralnozo.bondle.model.ConversationActivityViewModel;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.Topic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class BaseMessageAdapter<T> extends BaseAdapter {

    /**
     * Owned by the adapter: addAll copies elements in, so later changes to the caller's collection
     * are not seen.
     */
    private final List<T> activityViewModels = new ArrayList<>();

    /**
     * A null collection leaves the adapter empty.
     */
    protected BaseMessageAdapter(Collection<T> activityViewModelCollection) {
        addAll(activityViewModelCollection);
    }

    @Override
    public int getCount() {
        return activityViewModels.size();
    }

    @Override
    public T getItem(int position) {
        return activityViewModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a removal every later row's id shifts down by one.
        return position;
    }

    public void clear() {
        activityViewModels.clear();
    }

    public void addAll(Collection<T> activityViewModelCollection) {
        if (activityViewModelCollection != null)
            activityViewModels.addAll(activityViewModelCollection);
    }

    /**
     * Every case, the default included, returns getMessageContent, so the result is the same for
     * each activity type.
     */
    public String getMessageContent(ConversationActivityViewModel message) {
        String content;
        switch (message.getActivityType()) {

            case FILE_SHARE:
                content = message.getMessageContent();
                break;
            case FILE_VERSION:
                content = message.getMessageContent();
                break;

            case TASK_CREATE:
                content = message.getMessageContent();
                break;
            case TASK_EDIT:
                content = message.getMessageContent();
                break;
            case TASK_REOPEN:
                content = message.getMessageContent();
                break;
            case TASK_COMPLETE:
                content = message.getMessageContent();
                break;
            case MESSAGE_EDIT:
                content = message.getMessageContent();
                break;

            default:
                content = message.getMessageContent();
                break;
        }
        return content;
    }

    /**
     * Both adapters draw each message's topic, so the topic bar may follow the selected message.
     */
    public boolean supportMessageTopic() {
        return true;
    }

    /**
     * Drops the row of a message the server has deleted.
     */
    public void removeDeletedMessage(int position) {
        // remove(int) shifts the later rows up; a position out of range throws
        // IndexOutOfBoundsException.
        activityViewModels.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Drops the rows that share the revision of a file whose revision was deleted.
     */
    public void clearMessages(File file) {
        // Each item is cast to ConversationActivityViewModel, so T must be that type. A row is
        // dropped when its file id equals the given one and the revisions match through
        // Objects.equals, where two null revisions count as equal. The given file and its id must
        // not be null.
        for (Iterator<T> it = activityViewModels.iterator(); it.hasNext(); ) {
            File shared = ((ConversationActivityViewModel) it.next()).getFile();
            if (shared != null && file.getId().equals(shared.getId()) && Objects.equals(file.getRevision(), shared.getRevision())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the edited message in place of the row at position.
     */
    public void updateMessage(int position, T message) {
        activityViewModels.set(position, message);
        notifyDataSetChanged();
    }

    public abstract void setSelection(int position);

    public abstract boolean updateMessageTopic(String messageId, Topic newMessageTopic);

    public abstract boolean updateTopic(String messageId, Topic newMessageTopic);

    public abstract void removeTopic(String messageId);

    public abstract int getMessagePosition(String conversationActivityId);

    public abstract int getMessagePosition(String messageId, long messageOffsetId);

    public abstract int getMessagePosition(String messageId, long messageOffsetId, String fileIdToApprove);

    /**
     * The message list's listener: the row actions of ClickListener, and the message selection that
     * sets the topic bar.
     */
    public interface MessageSelectedListener extends ClickListener {
        /**
         * The selected message's topic id, with the start and end indexes the topic covers.
         */
        void onMessageSelected(String topicId, int startIndex, int endIndex);
    }

    public interface ClickListener {

        void goToQuoteMessage(int position);

        void deleteFile(File file);

        void onClick(int position, View row, View parent);

        void openParticipant(String userId);

        void goToMessage(String messageId);
    }

}
