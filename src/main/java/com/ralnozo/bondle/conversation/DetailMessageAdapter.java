/*
 * Turns the activity items of one conversation into list rows of three kinds: a header with invite
 * and share buttons, one-line system notices, and full message rows. getItemViewType sorts each
 * item into a view type and getView draws it. Any type other than header or system is drawn by
 * getMessageView, which shows or hides its quote, comment, file and task parts on the same layout.
 * Taps on rows, links, avatars and quotes go to the ClickListener, and the row is located with the
 * getMessagePosition overloads. setSelection and the topic update methods change shared item state
 * and then redraw the list.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.databinding.SenderMessagesListItemBinding;
import com.ralnozo.bondle.databinding.SystemCreateMessagesListItemBinding;
import com.ralnozo.bondle.databinding.SystemMessagesListItemBinding;
import com.ralnozo.bondle.model.ConversationActivityType;
import com.ralnozo.bondle.model.ConversationActivityViewModel;
import com.ralnozo.bondle.model.QuotedMessage;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.utils.AdapterUtils;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.LinkPreviewInterface;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.CustomFontTextView;

import java.util.Collection;
import java.util.Date;

public class DetailMessageAdapter extends BaseMessageAdapter<ConversationActivityViewModel> implements LinkPreviewInterface {

    /**
     * View type keys have to stay in the range 0 to getViewTypeCount() - 1, so adding a type means
     * raising the count returned there.
     */
    private static final int HEADER_VIEW = 0;
    private static final int SYSTEM_VIEW = 1;
    private static final int FILE_VIEW = 2;
    private static final int TASK_VIEW = 3;
    private static final int COMMENT_VIEW = 4;
    private static final int MESSAGE_VIEW = 5;
    private static final int QUOTE_VIEW = 6;

    /**
     * Decides whether the header row shows its invite and share buttons; it is fixed for the life
     * of the adapter.
     */
    private final boolean isConversationOpen;
    /**
     * Picks the header's invite color: blue for the owner, grey for everyone else.
     */
    private final boolean isOwner;
    private final View.OnClickListener inviteListener;
    private final View.OnClickListener shareListener;
    private final ClickListener clickListener;

    /**
     * Index of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Bound to the main looper so the delayed clear of the highlight, and the redraw it triggers,
     * run on the UI thread.
     */
    private final Handler selectionHandler = new Handler(Looper.getMainLooper());

    public DetailMessageAdapter(Collection<ConversationActivityViewModel> list,
                                boolean isConversationOpen,
                                boolean isOwner,
                                View.OnClickListener inviteListener,
                                View.OnClickListener shareListener,
                                ClickListener clickListener) {
        super(list);
        this.isConversationOpen = isConversationOpen;
        this.isOwner = isOwner;
        this.inviteListener = inviteListener;
        this.shareListener = shareListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the seven view type constants 0 to 6. The list keeps a separate pile of
        // recycled views for each type.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        if (getCount() <= 0) {
            // The ignore type: the row is drawn but its view is never put back into the recycler.
            return IGNORE_ITEM_VIEW_TYPE;
        }
        ConversationActivityViewModel activityViewModel = getItem(position);
        if (activityViewModel == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        // Header and system rows use their own bindings, so they must never share a type with
        // message rows. Otherwise a recycled view's tag would be cast to the wrong binding class.
        switch (activityViewModel.getActivityType()) {
            case CREATE:
                return HEADER_VIEW;
            case MESSAGE:
            case MESSAGE_EDIT:
                // Message rows get a different type when they quote another message.
                return getMessageViewType(activityViewModel);
            case INVITED:
            case JOINED:
            case REJECTED:
            case CLOSE:
            case REOPEN:
            case LEFT:
            case REMOVED:
            case MESSAGE_DELETE:
            case TASK_COMMENT_DELETE:
            case FILE_COMMENT_DELETE:
            case SYSTEM_EMAIL_SAVED:
            case SYSTEM_EMAIL_NEW_CC:
            case SET_CONVERSATION_OWNERSHIP:
            case EMAIL_NOT_RECEIVED:
            case AUTO_JOINED:
            case AUTO_REMOVED:
                return SYSTEM_VIEW;
            case FILE_VERSION:
            case FILE_SHARE:
                return FILE_VIEW;
            case TASK_CREATE:
            case TASK_EDIT:
            case TASK_REOPEN:
            case TASK_COMPLETE:
                return TASK_VIEW;
            case TASK_COMMENT:
            case TASK_COMMENT_UPDATE:
            case FILE_COMMENT:
            case FILE_COMMENT_UPDATE:
                return COMMENT_VIEW;
        }
        // Other activity types fall back to the subtype: only "create" is a header, the rest are system rows
        if (activityViewModel.getSubtype() != null) {
            // Only a HEADER_VIEW result is kept below. Any other value, including -1 for an
            // unknown subtype, ends as SYSTEM_VIEW.
            int viewType = -1;
            switch (activityViewModel.getSubtype()) {
                case "create":
                    viewType = HEADER_VIEW;
                    break;
                case "message_delete":
                case "task_comment_delete":
                case "file_comment_delete":
                case "joined":
                case "rejected":
                case "close":
                case "reopen":
                case "left":
                case "removed":
                case "invited":
                case "set_ownership":
                case "system_email_saved":
                case "system_email_new_cc":
                case "email_not_received":
                    viewType = SYSTEM_VIEW;
                    break;
                case "auto_removed":
                    viewType = TASK_VIEW;
                    break;
                case "auto_joined":
                case "file_revision_delete":
                    viewType = FILE_VIEW;
                    break;
            }
            if (viewType != HEADER_VIEW) {
                return SYSTEM_VIEW;
            }
            return HEADER_VIEW;
        }
        // An item with no known activity type and no subtype is drawn as a plain or quote message.
        return getMessageViewType(activityViewModel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationActivityViewModel activityViewModel = getItem(position);
        // The type comes from the same method the list uses to choose convertView. This keeps the
        // recycled view's binding matching the branch taken here.
        int viewType = getItemViewType(position);
        View view;
        switch (viewType) {
            case HEADER_VIEW:
                view = getHeaderView(activityViewModel, convertView, parent);
                break;
            case SYSTEM_VIEW:
                view = getSystemView(activityViewModel, convertView, parent);
                break;
            // File, task, comment, message and quote types all go through one message layout.
            default:
                view = getMessageView(activityViewModel, convertView, parent);
                break;
        }

        // The background is set in both branches because a recycled view may still carry another
        // row's highlight.
        if(position == selectedPosition){
            view.setBackgroundColor(0xBBCDDADC);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    @Override
    public void setSelection(int position) {
        // The highlight lasts longer the farther the row is from the end of the list, one extra
        // second per 50 rows, capped at 4. For example, count 120 and position 10 give 110 / 50 +
        // 1 = 3 seconds. Count 300 and position 0 give 7, which is cut to 4.
        int seconds = ((getCount() - position) / 50) + 1;
        seconds = seconds > 4 ? 4 : seconds;
        selectedPosition = position;
        // Cancels any pending clear first, so an earlier selection's timer cannot wipe out this
        // new highlight early.
        selectionHandler.removeCallbacksAndMessages(null);
        selectionHandler.postDelayed(() -> {
            // After the delay the highlight is removed and the list redrawn, which resets the row
            // to transparent.
            selectedPosition = -1;
            notifyDataSetChanged();
        }, seconds * 1000);
    }

    private View getHeaderView(ConversationActivityViewModel viewModel, @Nullable View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // One color is used for both the invite text and its icon tint, so the two always match.
        int color = ContextCompat.getColor(context, isOwner ? R.color.md_blue_700 : R.color.md_grey_600);
        Drawable inviteIcon = ContextCompat.getDrawable(context, R.drawable.ic_user_plus);

        SystemCreateMessagesListItemBinding binding;
        if (convertView != null) {
            // The binding is kept in the view's tag, so a recycled view is rebound without
            // inflating the layout again.
            binding = (SystemCreateMessagesListItemBinding) convertView.getTag();
        } else {
            binding = SystemCreateMessagesListItemBinding.inflate(LayoutInflater.from(context), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        }
        binding.tvConversationTitle.setText(viewModel.getConversationTopic());
        binding.conversationIcon.setImageDrawable(viewModel.getConversationIcon());
        binding.tvMessageContent.setText(getHtmlContent(getMessageContent(viewModel)));
        linkifyTextView(binding.tvMessageContent,
                getMessagePosition(viewModel.getId(), viewModel.getVersion(), viewModel.getSubtype()),
                convertView,
                parent);
        binding.inviteButton.setTextColor(color);
        binding.inviteButton.setOnClickListener(inviteListener);
        binding.shareButton.setOnClickListener(shareListener);

        // The buttons are set visible or gone on every bind, because a recycled header may come
        // from a different state.
        if (isConversationOpen) {
            binding.inviteButton.setVisibility(View.VISIBLE);
            binding.shareButton.setVisibility(View.VISIBLE);
        } else {
            binding.inviteButton.setVisibility(View.GONE);
            binding.shareButton.setVisibility(View.GONE);
        }

        if (inviteIcon != null) {
            // mutate() gives this row its own drawable state, so the color filter does not tint
            // other drawables loaded from the same resource.
            Drawable drawable = inviteIcon.mutate();
            // setCompoundDrawables draws nothing unless bounds are set, unlike the
            // WithIntrinsicBounds variant.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            binding.inviteButton.setCompoundDrawables(drawable, null, null, null);
        }
        return convertView;
    }

    private View getSystemView(ConversationActivityViewModel viewModel, @Nullable View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        SystemMessagesListItemBinding binding;
        if (convertView != null) {
            binding = (SystemMessagesListItemBinding) convertView.getTag();
        } else {
            binding = SystemMessagesListItemBinding.inflate(LayoutInflater.from(context), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        }
        // System text always goes through HTML parsing, so markup in the content is rendered.
        binding.tvMessageContent.setText(getHtmlContent(getMessageContent(viewModel)));
        linkifyTextView(binding.tvMessageContent,
                getMessagePosition(viewModel.getId(), viewModel.getVersion(), viewModel.getSubtype()),
                convertView,
                parent);
        return convertView;
    }

    private View getMessageView(ConversationActivityViewModel viewModel, @Nullable View convertView,
                                ViewGroup parent) {
        Context context = parent.getContext();
        final Topic topic = viewModel.getTopic();
        QuotedMessage quotedMessage = viewModel.getQuotedMessage();
        ConversationActivityType type = viewModel.getActivityType();
        SenderMessagesListItemBinding binding;
        if (convertView != null) {
            binding = (SenderMessagesListItemBinding) convertView.getTag();
        } else {
            binding = SenderMessagesListItemBinding.inflate(LayoutInflater.from(context), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        }

        // Tapping either the avatar or the creator name opens that participant.
        AdapterUtils.loadAvatar(context, binding.avatar, viewModel.getAvatar());
        binding.tvMessageCreatedBy.setText(viewModel.getCreatedByLabel());
        binding.tvMessageCreatedBy.setTextColor(viewModel.getUserColor());
        binding.avatar.setOnClickListener(v -> clickListener.openParticipant(viewModel.getUserId()));
        binding.tvMessageCreatedBy.setOnClickListener(v -> clickListener.openParticipant(viewModel.getUserId()));

        // The edit icon is cleared for non-edited rows, because the recycled view may have shown
        // it for an edited one.
        if (viewModel.getActivityType() == ConversationActivityType.MESSAGE_EDIT) {
            binding.tvMessageCreatedDate.setCompoundDrawablesRelativeWithIntrinsicBounds(viewModel.getEditIcon(), null, null, null);
        } else {
            binding.tvMessageCreatedDate.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        binding.tvMessageCreatedDate.setText(viewModel.getCreatedDateLabel());

        // Only items flagged for HTML are parsed; others are shown as plain text.
        if (viewModel.isUseHtml()) {
            binding.tvMessageContent.setText(getHtmlContent(getMessageContent(viewModel)));
        } else {
            binding.tvMessageContent.setText(getMessageContent(viewModel));
        }
        linkifyTextView(binding.tvMessageContent,
                getMessagePosition(viewModel.getId(), viewModel.getVersion(), viewModel.getSubtype()),
                convertView,
                parent);

        getLinks(viewModel.getResources(), parent.getContext());
        addLinks(viewModel.getResources(), binding.linkHolder, parent.getContext());

        // Each quote state sets visibility for every part it uses, so leftovers from a recycled
        // row do not stay on screen.
        if (quotedMessage != null) {
            if (quotedMessage.isDeleted()) {
                binding.tvQuoteCreatedBy.setVisibility(View.GONE);
                binding.tvQuoteContent.setVisibility(View.GONE);
                binding.tvQuoteDeleted.setText(context.getString(R.string.quoted_deleted_message));
                binding.tvQuoteDeleted.setVisibility(View.VISIBLE);
            } else {
                binding.tvQuoteCreatedBy.setVisibility(View.VISIBLE);
                binding.tvQuoteContent.setVisibility(View.VISIBLE);
                binding.tvQuoteDeleted.setVisibility(View.GONE);

                binding.tvQuoteCreatedBy.setText(quotedMessage.getCreator().getDisplayName());
                binding.tvQuoteContent.setText(quotedMessage.getMessage());
                binding.quoteGroup.setVisibility(View.VISIBLE);
                // Tapping the quote jumps to the quoted message, inside or outside the loaded
                // list, through goToMessage.
                binding.tvQuoteCreatedBy.setOnClickListener(v -> goToMessage(quotedMessage.getId()));
                binding.tvQuoteContent.setOnClickListener(v -> goToMessage(quotedMessage.getId()));
            }
        } else {
            binding.quoteGroup.setVisibility(View.GONE);
        }

        // Comment activities show the comment text as a second linkified line, tied to the same
        // row position as the main content.
        if (type == ConversationActivityType.TASK_COMMENT ||
                type == ConversationActivityType.TASK_COMMENT_UPDATE ||
                type == ConversationActivityType.FILE_COMMENT ||
                type == ConversationActivityType.FILE_COMMENT_UPDATE) {
            binding.tvMessageComment.setText(viewModel.getMessageComment());
            linkifyTextView(binding.tvMessageComment,
                    getMessagePosition(viewModel.getId(), viewModel.getVersion(), viewModel.getSubtype()),
                    convertView,
                    parent);
            binding.tvMessageComment.setVisibility(View.VISIBLE);
            getLinks(viewModel.getResources(), parent.getContext());
            addLinks(viewModel.getResources(), binding.linkHolder, parent.getContext());
        } else {
            binding.tvMessageComment.setVisibility(View.GONE);
        }

        if (type == ConversationActivityType.FILE_SHARE || type == ConversationActivityType.FILE_VERSION) {
            binding.fileIcon.setImageResource(viewModel.getFileIcon());
            binding.fileName.setText(viewModel.getFileName());
            binding.fileDetails.setText(context.getString(R.string.separator_format, viewModel.getFileSizeLabel(), viewModel.getFileVersionLabel()));
            binding.fileGroup.setVisibility(View.VISIBLE);
            // The delete button appears only when three checks all pass. The item's creator must
            // match the signed-in user id, ignoring case. A file must be attached. Utils must
            // accept the item's timestamp as still inside the allowed deletion window.
            if (viewModel.getUserId().equalsIgnoreCase(BondleCredentialsManager.getUserId(context)) &&
                    viewModel.getFile() != null && Utils.canDeleteFileWithinRestrictedTime(new Date(viewModel.getTime()))) {
                binding.fileDelete.setVisibility(View.VISIBLE);
                binding.fileDelete.setOnClickListener(v -> clickListener.deleteFile(viewModel.getFile()));
            } else {
                binding.fileDelete.setVisibility(View.GONE);
            }
        } else {
            binding.fileGroup.setVisibility(View.GONE);
            binding.fileDelete.setVisibility(View.GONE);
        }

        // Task rows show a read-only checkbox. It is checked and the title struck through only for
        // TASK_COMPLETE.
        if (type == ConversationActivityType.TASK_CREATE ||
                type == ConversationActivityType.TASK_EDIT ||
                type == ConversationActivityType.TASK_REOPEN ||
                type == ConversationActivityType.TASK_COMPLETE) {
            boolean isComplete = (type == ConversationActivityType.TASK_COMPLETE);
            // The strike-through bit is toggled on the view's current paint flags, so the other
            // paint flags stay as they are.
            int flags = binding.taskTitle.getPaintFlags();
            if (isComplete) {
                flags |= Paint.STRIKE_THRU_TEXT_FLAG;
            } else {
                flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            }
            binding.circleCheckbox.setChecked(isComplete);
            // Disabled and not clickable, so the checkbox only shows state and cannot be toggled
            // from the list.
            binding.circleCheckbox.setEnabled(false);
            binding.circleCheckbox.setClickable(false);
            binding.taskTitle.setPaintFlags(flags);
            binding.taskTitle.setText(viewModel.getTaskName());
            binding.taskGroup.setVisibility(View.VISIBLE);
        } else {
            binding.taskGroup.setVisibility(View.GONE);
        }

        AdapterUtils.setTopic(context, binding.background, binding.topic, topic);

        SenderMessagesListItemBinding finalBinding = binding;
        // The row position is looked up again when the click happens, not when the view is bound.
        // This keeps it correct if the list has shifted since then.
        convertView.setOnClickListener(view -> clickListener.onClick(getMessagePosition(viewModel.getId(),
                viewModel.getVersion(), viewModel.getSubtype()), finalBinding.tvMessageContent, parent));
        // Returning false leaves long presses unconsumed.
        convertView.setOnLongClickListener(view -> false);

        return convertView;
    }

    private void linkifyTextView(CustomFontTextView view,
                                 int position,
                                 View convertView,
                                 View parent) {
        final int linkCount = view.getUrls().length;

        // Only web URLs become links. The listener returns true, which marks the link tap as
        // handled.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, view)
                .setOnLinkClickListener((textView, url) -> {
                    Context context = convertView.getContext();
                    Utils.openLink(context, url);
                    // This static flag on the fragment tells it not to reload messages when the
                    // user comes back from the opened link.
                    ConversationDetailActivitiesFragment.refreshMessagesOnResume = false;
                    return true;
                });
        // A tap on the text outside any link is passed on as a tap on the row at the given
        // position.
        view.setOnClickListener(v -> clickListener.onClick(position, view, parent));
    }

    @Override
    public void refresh() {
        // Posting to the main looper means refresh can be called from any thread while the list is
        // still only notified on the UI thread.
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    /**
     * Quotes that match a loaded item go to its position. Any others go to goToMessage by id,
     * where the listener decides how to reach them.
     */
    private void goToMessage(String messageId) {
        int position = getMessagePosition(messageId);
        if (position >= 0) {
            clickListener.goToQuoteMessage(position);
        } else {
            clickListener.goToMessage(messageId);
        }
    }

    @Override
    public int getMessagePosition(String messageId) {
        int messagePosition = -1;
        for (int i = 0; i < getCount(); i++) {
            if (messageId.equals(getItem(i).getId())) {
                messagePosition = i;
            }
        }
        return messagePosition;
    }

    @Override
    public int getMessagePosition(String messageId, long version) {
        int messagePosition = -1;
        for (int i = 0; i < getCount(); i++) {
            if (messageId.equals(getItem(i).getId()) && version == getItem(i).getVersion()) {
                messagePosition = i;
            }
        }
        return messagePosition;
    }

    @Override
    public int getMessagePosition(String messageId, long version, String subtype) {
        if (subtype == null) {
            return getMessagePosition(messageId, version);
        }
        int messagePosition = -1;
        for (int i = 0; i < getCount(); i++) {
            if (messageId.equals(getItem(i).getId()) && version == getItem(i).getVersion() && subtype.equalsIgnoreCase(getItem(i).getSubtype())) {
                messagePosition = i;
            }
        }
        if (messagePosition == -1) {
            return getMessagePosition(messageId, version);
        }
        return messagePosition;
    }

    private int getMessageViewType(ConversationActivityViewModel viewModel) {
        QuotedMessage quotedMessage = viewModel.getQuotedMessage();
        return quotedMessage != null ? QUOTE_VIEW : MESSAGE_VIEW;
    }

    @Override
    public boolean updateTopic(String id, Topic topic) {
        boolean updated = false;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getTopic() != null && id.equals(getItem(i).getTopic().getId())) {
                if (topic != null) {
                    getItem(i).setTopic(topic);
                    getItem(i).setTopicId(topic.getId());
                } else {
                    // A null topic clears both the topic object and its id, so the two stay
                    // consistent.
                    getItem(i).setTopic(null);
                    getItem(i).setTopicId(null);
                }
                updated = true;
            }
        }
        if (updated) {
            notifyDataSetChanged();
        }
        return updated;
    }

    @Override
    public boolean updateMessageTopic(String id, Topic topic) {
        for (int i = 0; i < getCount(); i++) {
            if (id.equals(getItem(i).getId())) {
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

    @Override
    public void removeTopic(String deletedTopic) {
        if (deletedTopic == null) {
            return;
        }
        for (int i = 0; i < getCount(); i++) {
            Topic topic = getItem(i).getTopic();
            if (topic != null && topic.getId().equalsIgnoreCase(deletedTopic)) {
                getItem(i).setTopic(null);
                getItem(i).setTopicId(null);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty content yields null rather than a Spanned.
     */
    private Spanned getHtmlContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Replace "\n " before "\n", or no "\n " would be left to match. HTML collapses
            // whitespace, so the space after a break becomes &nbsp; to survive. Example: "a\n b"
            // becomes "a<br>&nbsp;b".
            content = content.replace("\n ", "<br>&nbsp;");
            content = content.replace("\n", "<br>");

            // The flags overload is used on N and later; older releases only have the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
            }
            return Html.fromHtml(content);
        }
        return null;
    }
}
