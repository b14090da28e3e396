/*
 * Renders a conversation's messages in a list view, choosing one of two row layouts depending on
 * whether a message's user id equals the signed-in user's stored email. getView inflates or
 * recycles a row, then feeds it through a BindingWrapper so both layouts are bound by the same
 * steps. Whether the sender name, date, avatar and topic chip are shown depends on comparing each
 * message with the one just before it, so rows group into runs. The topic-update methods edit the
 * held items in place and refresh the list, and setSelection briefly highlights one row, clearing
 * it later on a main-thread Handler.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.databinding.MessagesListItemBinding;
import com.ralnozo.bondle.databinding.SenderMessagesListItemBinding;
import com.ralnozo.bondle.model.ConversationActivityViewModel;
import com.ralnozo.bondle.model.QuotedMessage;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.utils.AdapterUtils;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.view.CustomFontTextView;

import java.util.Calendar;
import java.util.Collection;

public class MessageAdapter extends BaseMessageAdapter<ConversationActivityViewModel> {

    /**
     * Gap in milliseconds: 1000 × 60 × 5 = 300000, the widest gap at which a message may still
     * hide its date.
     */
    private static final long FIVE_MINUTES = 1000L * 60L * 5L;

    /**
     * The two row types must be 0 and 1, because the list view uses the returned type as an index
     * into getViewTypeCount() buckets.
     */
    private static final int OWN_MESSAGE_TYPE = 0;
    private static final int OTHERS_MESSAGE_TYPE = 1;

    private final String currentUserEmail;
    private final ClickListener clickListener;
    /**
     * Index of the highlighted row, or -1 when no row is highlighted; read by getView and reset by
     * the delayed task from setSelection.
     */
    private int selectedPosition = -1;
    /**
     * Bound to the main looper so the deselect task that touches selectedPosition and refreshes
     * the list runs on the UI thread.
     */
    private final Handler selectionHandler = new Handler(Looper.getMainLooper());

    static int warningColor;

    public MessageAdapter(
            Context context,
            Collection<ConversationActivityViewModel> data,
            ClickListener clickListener) {
        super(data);
        warningColor = context.getColor(R.color.red500);
        currentUserEmail = BondleCredentialsManager.getEmail(context);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's user id is compared with the stored email, so a message counts as the user's
        // own only when its user id holds that exact email string.
        ConversationActivityViewModel item = getItem(position);
        String userId = item.getUserId();
        if (currentUserEmail.equals(userId)) {
            return OWN_MESSAGE_TYPE;
        } else {
            return OTHERS_MESSAGE_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, so that a recycled
        // convertView always comes from the same layout and the tag cast in getView finds the
        // matching wrapper.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Context context = parent.getContext();
        final ConversationActivityViewModel item = getItem(position);
        final Topic topic = item.getTopic();
        int viewType = getItemViewType(position);
        boolean sameUserAsPrevious = previousMessageFromSameUser(position);
        final BindingWrapper bindingWrapper;
        final View rowView;
        // The header (name, avatar, forced date) appears on the first row and wherever the sender
        // changes from the row above.
        final boolean showHeader = !sameUserAsPrevious;
        final String createdBy = item.getUserDisplayName();
        final int createdByUserColor = ColorGenerator.get(context).getColor(createdBy);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewType == OWN_MESSAGE_TYPE) {
                MessagesListItemBinding binding =
                        MessagesListItemBinding.inflate(inflater, parent, false);
                rowView = binding.getRoot();
                bindingWrapper = new MessagesListItemWrapper(binding);
            } else {
                SenderMessagesListItemBinding binding =
                        SenderMessagesListItemBinding.inflate(inflater, parent, false);
                rowView = binding.getRoot();
                bindingWrapper = new SenderMessagesListItemWrapper(binding);
                // These groups are hidden only once, at inflation; nothing later in getView
                // touches them, so recycled rows of this type keep them hidden.
                binding.tvMessageComment.setVisibility(View.GONE);
                binding.fileGroup.setVisibility(View.GONE);
                binding.taskGroup.setVisibility(View.GONE);
            }
            // The wrapper is stored as the row's tag so a recycled convertView can be rebound
            // without looking its views up again.
            rowView.setTag(bindingWrapper);
        } else {
            rowView = convertView;
            bindingWrapper = (BindingWrapper) convertView.getTag();
        }

        bindingWrapper.setCreatedBy(createdBy, createdByUserColor, showHeader);
        // The date shows on header rows and also within a run when the gap test fails, so a long
        // pause between one sender's messages still gets its own timestamp.
        bindingWrapper.setCreatedDate(
                item.getCreatedDateLabel(), showHeader || !previousMessageWithinFiveMinutes(position));
        bindingWrapper.setAvatar(context, item.getAvatar(), showHeader);
        CharSequence messageContent = getMessageContent(item);
        bindingWrapper.setMessageContent(messageContent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this call's position, so the click reports the row as it
                // was when it was last bound.
                clickListener.onClick(position, rowView, parent);
            }
        });

        // The topic chip always shows on header rows; within a run it is hidden only while the
        // topic stays the same as on the row above.
        boolean shouldShowTopic = true;
        if (!showHeader) {
            shouldShowTopic = !previousTopicIdentical(position);
        }
        bindingWrapper.setTopic(context, topic, shouldShowTopic);

        QuotedMessage quotedMessage = item.getQuotedMessage();
        if (quotedMessage == null) {
            // Passing nulls with exists false still resets the quote texts and listeners, so a
            // recycled row loses the quote it showed before.
            bindingWrapper.setQuote(null, null, false, false, null);
        } else {
            CharSequence quoteContent =
                    quotedMessage.isDeleted()
                            ? context.getString(R.string.quoted_deleted_message)
                            : quotedMessage.getMessage();
            // Tapping a deleted quote does nothing; otherwise goToMessage jumps to the quoted
            // message.
            View.OnClickListener quoteClickListener = view -> {
                if (!quotedMessage.isDeleted()) {
                    goToMessage(quotedMessage.getId());
                }
            };
            String quoteCreator = quotedMessage.getCreator().getDisplayName();
            bindingWrapper.setQuote(
                    quoteCreator, quoteContent, true, quotedMessage.isDeleted(), quoteClickListener);
        }

        // Every bind sets the background, so a recycled row never carries a stale highlight from
        // another position.
        if (position == this.selectedPosition) {
            rowView.setBackgroundColor(0xBBCDDADC);
        } else {
            rowView.setBackgroundColor(0x00000000);
        }

        return rowView;
    }

    /**
     * Scrolling within the loaded items is tried first; only when the quoted id is not among them
     * is the listener asked to find it by id.
     */
    private void goToMessage(String messageId) {
        // Attempt to go to local index of message first.
        int messagePosition = getMessagePosition(messageId);
        if (messagePosition >= 0) {
            clickListener.goToQuoteMessage(messagePosition);
        } else {
            clickListener.goToMessage(messageId);
        }
    }

    @Override
    public boolean updateTopic(String topicId, Topic topic) {
        int count = getCount();
        boolean flag = false;
        for (int i = 0; i < count; i++) {
            if (!(getItem(i).getTopic() == null)
                    && topicId.equals(getItem(i).getTopic().getId())) {
                if (topic != null) {
                    getItem(i).setTopic(topic);
                    getItem(i).setTopicId(topic.getId());
                } else {
                    getItem(i).setTopic(null);
                    getItem(i).setTopicId(null);
                }
                flag = true;
            }
        }
        if (flag) {
            notifyDataSetChanged();
        }
        return flag;
    }

    @Override
    public boolean updateMessageTopic(String messageId, Topic topic) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (messageId.equals(getItem(i).getId())) {
                if (topic != null) {
                    getItem(i).setTopic(topic);
                    getItem(i).setTopicId(topic.getId());
                } else {
                    getItem(i).setTopic(null);
                    getItem(i).setTopicId(null);
                }
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    // Highlights the row for one to four seconds, depending on its distance from the end.
    @Override
    public void setSelection(int position) {
        // Worked example with 120 items: position 10 gives 110 / 50 + 1 = 3 seconds, and position
        // 119 gives 0 + 1 = 1 second. Any distance of 150 or more is capped at 4.
        int highlightSeconds = getCount() - position;
        highlightSeconds = (highlightSeconds / 50) + 1;
        if (highlightSeconds > 4) {
            highlightSeconds = 4;
        }
        // No refresh happens here, so the highlight appears the next time getView binds this
        // position.
        selectedPosition = position;

        // A deselect task still pending from an earlier selection is cancelled, so it cannot clear
        // this new highlight early.
        selectionHandler.removeCallbacksAndMessages(null);
        Runnable deselectTask =
                new Runnable() {
                    @Override
                    public void run() {
                        selectedPosition = -1;
                        notifyDataSetChanged();
                    }
                };
        selectionHandler.postDelayed(deselectTask, highlightSeconds * 1000);

    }

    @Override
    public int getMessagePosition(String messageId) {
        int position = -1;
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            if (messageId.equals(getItem(i).getId())) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public int getMessagePosition(String messageId, long idx) {
        // The extra arguments are ignored; lookup is by id alone.
        return getMessagePosition(messageId);
    }

    @Override
    public int getMessagePosition(String messageId, long idx, String createdAt) {
        return getMessagePosition(messageId);
    }

    /**
     * All four checks must hold. Messages at 10:58 and 11:02 are 4 minutes apart but fall in
     * different hours, so this returns false and the later row shows its date. The first row
     * returns false.
     */
    private boolean previousMessageWithinFiveMinutes(int position) {
        if (position < 1) {
            return false;
        }
        Calendar currentTimeToTest = getCalendarForPosition(position);
        Calendar previousTimeToTest = getCalendarForPosition(position - 1);
        return currentTimeToTest.getTimeInMillis() - previousTimeToTest.getTimeInMillis() <= FIVE_MINUTES
                && currentTimeToTest.get(Calendar.HOUR_OF_DAY) == previousTimeToTest.get(Calendar.HOUR_OF_DAY)
                && currentTimeToTest.get(Calendar.DAY_OF_YEAR) == previousTimeToTest.get(Calendar.DAY_OF_YEAR)
                && currentTimeToTest.get(Calendar.YEAR) == previousTimeToTest.get(Calendar.YEAR);
    }

    /**
     * Returns false for the first row, when either row has no topic, or when the current topic's
     * id is null, so in those cases getView keeps the chip visible.
     */
    private boolean previousTopicIdentical(int position) {
        if (position < 1) {
            return false;
        }
        Topic topic = getItem(position).getTopic();
        if (topic == null) {
            return false;
        }
        Topic previousTopic = getItem(position - 1).getTopic();
        if (previousTopic == null) {
            return false;
        }
        String topicId = topic.getId();
        if (topicId != null && topicId.equals(previousTopic.getId())) {
            return true;
        } else {
            return false;
        }
    }

    private Calendar getCalendarForPosition(int position) {
        final ConversationActivityViewModel conversationMessage = getItem(position);
        // The Calendar uses the device's default time zone, so the hour and day comparisons above
        // follow local time.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(conversationMessage.getUt());
        return c;
    }

    private boolean previousMessageFromSameUser(int position) {
        // Position 0 has no predecessor and so always counts as a new sender, which gives the
        // first row a header.
        if (position < 1) {
            return false;
        }
        final ConversationActivityViewModel m1 = getItem(position);
        final ConversationActivityViewModel m2 = getItem(position - 1);
        return m1.getUserId().equals(m2.getUserId());
    }

    @Override
    public void removeTopic(String topicId) {
        // A null id returns at once with no refresh. Otherwise matching is case-insensitive,
        // unlike updateTopic, and the list is refreshed even when nothing matched.
        if (null == topicId) {
            return;
        }
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            final Topic topic = getItem(i).getTopic();
            if (null != topic && topic.getId().equalsIgnoreCase(topicId)) {
                getItem(i).setTopic(null);
                getItem(i).setTopicId(null);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Gives getView one set of binding calls for both row layouts, so it never needs to know which
     * binding a recycled row holds.
     */
    private interface BindingWrapper {

        void setCreatedBy(CharSequence createdBy, int userColor, boolean showHeader);

        void setCreatedDate(CharSequence createdDate, boolean showDate);

        void setAvatar(Context context, String avatar, boolean showHeader);

        void setMessageContent(CharSequence message, View.OnClickListener clickListener);

        void setTopic(Context context, Topic topic, boolean shouldShowTopic);

        void setQuote(
                CharSequence quoteCreator,
                CharSequence quoteContent,
                boolean exists,
                boolean isDeleted,
                View.OnClickListener clickListener);
    }

    private static class MessagesListItemWrapper implements BindingWrapper {

        private final MessagesListItemBinding binding;

        MessagesListItemWrapper(MessagesListItemBinding binding) {
            this.binding = binding;
        }

        @Override
        public void setCreatedBy(CharSequence createdBy, int userColor, boolean showHeader) {
            binding.tvMessageCreatedBy.setText(createdBy);
            binding.tvMessageCreatedBy.setTextColor(userColor);
            // GONE removes the name's space entirely, so consecutive messages from one sender sit
            // close together.
            binding.tvMessageCreatedBy.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setCreatedDate(CharSequence createdDate, boolean showDate) {
            binding.tvMessageCreatedDate.setText(createdDate);
            binding.tvMessageCreatedDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setAvatar(Context context, String avatar, boolean showHeader) {
        }

        @Override
        public void setMessageContent(
                CharSequence message, View.OnClickListener clickListener) {
            binding.tvMessageContent.setText(message);
            linkifyTextView(binding.tvMessageContent, clickListener);
        }

        @Override
        public void setTopic(Context context, Topic topic, boolean shouldShowTopic) {
            // AdapterUtils.setTopic is called first. The check below can only hide the chip, never
            // make it visible, so a chip that setTopic left hidden stays hidden.
            AdapterUtils.setTopic(context, binding.background, binding.topic, topic);
            if (binding.topic.getVisibility() == View.VISIBLE && !shouldShowTopic) {
                binding.topic.setVisibility(View.GONE);
            }
        }

        @Override
        public void setQuote(
                CharSequence quoteCreator,
                CharSequence quoteContent,
                boolean exists,
                boolean isDeleted,
                View.OnClickListener clickListener) {
            if (isDeleted) {
                binding.tvQuoteCreatedBy.setVisibility(View.GONE);
                binding.tvQuoteContent.setVisibility(View.GONE);
                binding.tvQuoteDeleted.setText(quoteContent);
                binding.tvQuoteDeleted.setVisibility(View.VISIBLE);
            } else {
                binding.tvQuoteCreatedBy.setVisibility(View.VISIBLE);
                binding.tvQuoteContent.setVisibility(View.VISIBLE);
                binding.tvQuoteDeleted.setVisibility(View.GONE);
            }
            // Text and listeners are set whether or not the quote exists or is deleted. For a
            // deleted quote the content text also goes to the deleted label.
            binding.tvQuoteCreatedBy.setText(quoteCreator);
            binding.tvQuoteContent.setText(quoteContent);
            binding.tvQuoteCreatedBy.setOnClickListener(clickListener);
            binding.tvQuoteContent.setOnClickListener(clickListener);
            binding.quoteGroup.setVisibility(exists ? View.VISIBLE : View.GONE);
        }

        private void linkifyTextView(CustomFontTextView view, View.OnClickListener clickListener) {
            // Only web URLs become links. The row click listener is then set on the same text
            // view, so taps that miss a link still reach clickListener.
            int linkStyle = Linkify.WEB_URLS;
            BetterLinkMovementMethod.linkify(linkStyle, view);
            view.setOnClickListener(clickListener);
        }
    }

    private static class SenderMessagesListItemWrapper implements BindingWrapper {

        private final SenderMessagesListItemBinding binding;

        SenderMessagesListItemWrapper(SenderMessagesListItemBinding binding) {
            this.binding = binding;
        }

        @Override
        public void setCreatedBy(CharSequence createdBy, int userColor, boolean showHeader) {
            binding.tvMessageCreatedBy.setText(createdBy);
            binding.tvMessageCreatedBy.setTextColor(userColor);
            binding.tvMessageCreatedBy.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setCreatedDate(CharSequence createdDate, boolean showDate) {
            binding.tvMessageCreatedDate.setText(createdDate);
            binding.tvMessageCreatedDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setAvatar(Context context, String avatar, boolean showHeader) {
            if (showHeader) {
                AdapterUtils.loadAvatar(context, binding.avatar, avatar);
                binding.avatar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the avatar's space, so messages further down a
                // run stay aligned with the first one.
                binding.avatar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void setMessageContent(
                CharSequence message, View.OnClickListener clickListener) {
            binding.tvMessageContent.setText(message);
            linkifyTextView(binding.tvMessageContent, clickListener);
        }

        @Override
        public void setTopic(Context context, Topic topic, boolean shouldShowTopic) {
            AdapterUtils.setTopic(context, binding.background, binding.topic, topic);
            if (binding.topic.getVisibility() == View.VISIBLE && !shouldShowTopic) {
                binding.topic.setVisibility(View.GONE);
            }
        }

        @Override
        public void setQuote(
                CharSequence quoteCreator,
                CharSequence quoteContent,
                boolean exists,
                boolean isDeleted,
                View.OnClickListener clickListener) {
            if (isDeleted) {
                binding.tvQuoteCreatedBy.setVisibility(View.GONE);
                binding.tvQuoteContent.setVisibility(View.GONE);
                binding.tvQuoteDeleted.setText(quoteContent);
                binding.tvQuoteDeleted.setVisibility(View.VISIBLE);
            } else {
                binding.tvQuoteCreatedBy.setVisibility(View.VISIBLE);
                binding.tvQuoteContent.setVisibility(View.VISIBLE);
                binding.tvQuoteDeleted.setVisibility(View.GONE);
            }
            binding.tvQuoteCreatedBy.setText(quoteCreator);
            binding.tvQuoteContent.setText(quoteContent);
            binding.tvQuoteCreatedBy.setOnClickListener(clickListener);
            binding.tvQuoteContent.setOnClickListener(clickListener);
            binding.quoteGroup.setVisibility(exists ? View.VISIBLE : View.GONE);
        }

        private void linkifyTextView(CustomFontTextView view, View.OnClickListener clickListener) {
            int linkStyle = Linkify.WEB_URLS;
            BetterLinkMovementMethod.linkify(linkStyle, view);
            view.setOnClickListener(clickListener);
        }

    }

}
