/*
 * Turns one UnifiedMessage into a ConversationActivityViewModel for a conversation's activity
 * list, choosing an activity type and building display text from the message subtype. The
 * converter keeps the context, participant list and topic passed to its constructor, and
 * convertUnifiedMessage also reads the global BondleApp.SELECTED_CONVERSATION without a null
 * check, so that must be set before any call. Participant ids become names through
 * getUserDisplayName, which posts a LoadParticipant event on the default EventBus for ids not in
 * the list, and become avatars through getUserAvatar. Subtypes fall into groups: system notices
 * formatted from string resources, comment events, message edits, file and task events, and
 * anything else as a plain message.
 */
package com.ralnozo.bondle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.events.LoadParticipant;
import com.ralnozo.bondle.model.ConversationActivityType;
import com.ralnozo.bondle.model.ConversationActivityViewModel;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UnifiedMessage;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-message state, so one instance can convert many messages in turn, as long as its
 * participant list and topic still fit the conversation being shown.
 */
public class UnifiedMessageToConversationViewModelConverter {
    /**
     * Used for string resources, the colour generator, the file-size formatter and the edit
     * drawable; getString dereferences it, so it must be non-null for every branch.
     */
    Context context;
    /**
     * May be null; both lookup methods then return without searching.
     */
    List<Participant> participants;
    /**
     * Attached to a result only when that view model reports a topic id.
     */
    Topic topic;

    public UnifiedMessageToConversationViewModelConverter(Context context, List<Participant> participants, Topic topic) {
        this.context = context;
        this.participants = participants;
        this.topic = topic;
    }

    /**
     * Resolves a resource id through the stored context; every branch uses it, including the
     * message_edit branch that checks the context for null afterwards.
     */
    private String getString(int resId) { return context.getString(resId); }

    private Context getContext() {
        return context;
    }

    /**
     * Callers pass the resolved display name rather than the user id, so the colour follows
     * whatever name getUserDisplayName returned, including "System" or an email address.
     */
    private int getUserColour(String user_name) {
        ColorGenerator generator = ColorGenerator.get(getContext());
        return generator.getColor(user_name);
    }

    /**
     * Returns the avatar of the first participant whose user id equals the argument exactly, or
     * null when the list is null or nothing matches. Callers pass the message's user id.
     */
    private String getUserAvatar(String user_display_name) {
        if (this.participants == null) return null;
        for (Participant participant : this.participants) {
            if (participant.getUserId().equals(user_display_name)) {
                return participant.getAvatar();
            }
        }
        return null;
    }

    /**
     * Returns a name for display and never returns null; an unknown id also has the side effect of
     * posting a load request.
     */
    private String getUserDisplayName(String user_id) {
        // With no participants list or no id the name is empty and no load is requested, unlike an
        // unknown id, which gets "System".
        if(this.participants == null || user_id == null)
            return "";
        for (Participant participant : this.participants) {
            // The match is a substring test on the given id, not equality, so the first
            // participant in list order whose id appears inside user_id wins. getUserAvatar uses
            // exact equality instead, so an id can get a name here but no avatar there.
            if (user_id.contains(participant.getUserId())) {
                // An empty or null first name makes the email address the label and ignores the
                // last name; otherwise first and last are joined by
                // Utils.getFullNameFromFirstLast.
                if (TextUtils.isEmpty(participant.getFirstName()))
                    return participant.getEmailAddress();
                else
                    return Utils.getFullNameFromFirstLast(participant.getFirstName(), participant.getLastName());
            }
        }

        // Unknown participant: request it to be loaded and fall back to a system label
        EventBus.getDefault().post(new LoadParticipant(user_id));
        Logger.e("getUserDisplayName is System " + this.participants.size());

        return "System";
    }

    /**
     * Builds the view model from the message first, sets the fields shared by all subtypes, then
     * fills the rest in exactly one subtype branch. A null subtype fails every test and lands in
     * the final plain-message branch.
     */
    public ConversationActivityViewModel convertUnifiedMessage(UnifiedMessage message) {
        ConversationActivityViewModel result = new ConversationActivityViewModel(message);
        String topic_id = result.getTopicId();

        // Only a non-null user id gets a display name here; the branches below resolve the name
        // again for their own labels and text.
        if (message.getUserId() != null)
            result.setUserDisplayName(getUserDisplayName(message.getUserId()));
        // Topic text and open state come from the globally selected conversation for every
        // message, not from the message itself.
        result.setConversationTopic(BondleApp.SELECTED_CONVERSATION.getTopic());
        result.setConversationOpen(BondleApp.SELECTED_CONVERSATION.getOpen());

        // Without a topic id the result keeps whatever topic the view model was built with; the
        // stored field is not applied.
        if (topic_id != null) {
            result.setTopic(topic);
        }

        String subtype = message.getSubtype();

        // Inside this branch the local String topic hides the Topic field, so the icon is built
        // from the selected conversation's topic text.
        if (subtype != null && subtype.equals("create")) {
            result.setActivityType(ConversationActivityType.CREATE);
            String topic = BondleApp.SELECTED_CONVERSATION.getTopic();

            if (topic != null && !topic.trim().isEmpty()) {
                // Takes the first character of the first space-separated word, e.g. "project
                // kickoff" gives "P". Leading spaces are ignored, and a blank topic gets no icon.
                String abbreviation = "" + topic.trim().split(" ")[0].charAt(0);
                // The icon is a rounded rectangle with corner radius 10, showing the bold
                // upper-cased letter, and its colour comes from the whole topic text, not the
                // letter.
                result.setConversationIcon(TextDrawable.builder().beginConfig().bold().endConfig().buildRoundRect(abbreviation.toUpperCase(), ColorGenerator.get(getContext()).getColor(topic), 10));
            }
            // Date comes before the creator's name here, the reverse of the other notices, so the
            // created string resource must take its arguments in that order.
            result.setMessageContent(String.format(getString(R.string.system_message_created), Utils.getMessageDisplayDateAndTime(message.getUt()), getUserDisplayName(message.getUserId())));
        } else if (subtype != null && (subtype.equals("joined") || subtype.equals("rejected") || subtype.equals("close") || subtype.equals("reopen") || subtype.equals("left") || subtype.equals("removed") || subtype.equals("invited") || subtype.equals("message_delete") || subtype.equals("task_comment_delete") || subtype.equals("file_comment_delete") || subtype.equals("system_email_saved")
                || subtype.equals("system_email_new_cc") || subtype.equals("file_revision_delete") || subtype.equals("set_ownership") || subtype.equals("unset_ownership") || subtype.equals("email_not_received") || subtype.equals("auto_joined") || subtype.equals("auto_removed"))) {
            // Every subtype named in the condition above has a case below. None of these notices
            // sets an avatar, creator label or date label; the date, when present, is part of the
            // content text.
            switch (subtype) {
                case "joined":
                    result.setActivityType(ConversationActivityType.JOINED);
                    result.setMessageContent(String.format(getString(R.string.system_message_joined),
                            getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "left":
                    result.setActivityType(ConversationActivityType.LEFT);
                    result.setMessageContent(String.format(getString(R.string.system_message_left), getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                // Event text is resolved as a second user id, so an event text not found among the
                // participants shows "System" and posts its own load request.
                case "removed":
                    result.setActivityType(ConversationActivityType.REMOVED);
                    result.setMessageContent(String.format(
                            getString(R.string.system_message_removed),
                            getUserDisplayName(message.getUserId()),
                            getUserDisplayName(message.getEventText()),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                // The name comes from the participant id rather than the user id, unlike the other
                // notices.
                case "auto_removed":
                    result.setActivityType(ConversationActivityType.AUTO_REMOVED);
                    result.setMessageContent(String.format(
                            getString(R.string.auto_removed),
                            getUserDisplayName(message.getParticipantId()),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;
                case "auto_joined":
                    result.setActivityType(ConversationActivityType.AUTO_JOINED);
                    result.setMessageContent(String.format(
                            getString(R.string.auto_joined),
                            getUserDisplayName(message.getUserId()),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;
                case "reopen":
                    result.setActivityType(ConversationActivityType.REOPEN);
                    result.setMessageContent(String.format(getString(R.string.system_message_reopen),
                            getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "rejected":
                    result.setActivityType(ConversationActivityType.REJECTED);
                    result.setMessageContent(String.format(getString(R.string.system_message_rejected),
                            getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "close":
                    result.setActivityType(ConversationActivityType.CLOSE);
                    result.setMessageContent(String.format(getString(R.string.system_message_close),
                            getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "message_delete":
                    result.setActivityType(ConversationActivityType.MESSAGE_DELETE);
                    result.setMessageContent(String.format(getString(R.string.system_message_message_delete),
                            getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                // As with removed, the invited person is looked up from the event text as an id.
                case "invited":
                    result.setActivityType(ConversationActivityType.INVITED);
                    result.setMessageContent(String.format(getString(R.string.system_message_invited),
                            getUserDisplayName(message.getUserId()),
                            getUserDisplayName(message.getEventText()),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "task_comment_delete":
                    result.setActivityType(ConversationActivityType.TASK_COMMENT_DELETE);
                    // The task name is inserted as given, without any lookup.
                    result.setMessageContent(String.format(getString(R.string.system_message_task_comment_delete), getUserDisplayName(message.getUserId()), message.getTaskName(), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "file_comment_delete":
                    result.setActivityType(ConversationActivityType.FILE_COMMENT_DELETE);
                    // The file name is inserted as given, without any lookup.
                    result.setMessageContent(String.format(getString(R.string.system_message_file_comment_delete), getUserDisplayName(message.getUserId()), message.getFileName(), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "file_revision_delete":
                    result.setActivityType(ConversationActivityType.FILE_REVISION_DELETE);
                    result.setMessageContent(String.format(getString(R.string.system_message_file_revision_delete), getUserDisplayName(message.getUserId()), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "system_email_saved":
                    result.setActivityType(ConversationActivityType.SYSTEM_EMAIL_SAVED);
                    // Only the name is formatted; this notice carries no date.
                    result.setMessageContent(String.format(getString(R.string.system_message_system_email_saved), getUserDisplayName(message.getUserId())));
                    break;

                case "system_email_new_cc":
                    result.setActivityType(ConversationActivityType.SYSTEM_EMAIL_NEW_CC);
                    // Event text is inserted as plain text here, not resolved as an id.
                    result.setMessageContent(String.format(getString(R.string.system_message_system_email_new_cc), getUserDisplayName(message.getUserId()), message.getEventText(), Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "set_ownership":
                    result.setActivityType(ConversationActivityType.SET_CONVERSATION_OWNERSHIP);

                    // Event text is resolved as the id of the second person named in the notice.
                    result.setMessageContent(String.format(
                            getString(R.string.set_conversation_ownership),
                            getUserDisplayName(message.getUserId()),
                            getUserDisplayName(message.getEventText()),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "unset_ownership":
                    result.setActivityType(ConversationActivityType.UNSET_CONVERSATION_OWNERSHIP);

                    // Same argument order as set_ownership: acting user, then the person from the
                    // event text, then the date.
                    result.setMessageContent(String.format(
                            getString(R.string.unset_conversation_ownership),
                            getUserDisplayName(message.getUserId()),
                            getUserDisplayName(message.getEventText()),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;

                case "email_not_received":
                    result.setActivityType(ConversationActivityType.EMAIL_NOT_RECEIVED);
                    result.setMessageContent(String.format(
                            getString(R.string.email_not_received),
                            message.getEventText().replaceAll("<.*>", "<b>" + getUserDisplayName(message.getParticipantId()) + "</b>"),
                            Utils.getMessageDisplayDateAndTime(message.getUt())));
                    break;
            }

        }  else if (subtype != null && (subtype.equals("file_comment") || subtype.equals("file_comment_update") || subtype.equals("task_comment") || subtype.equals("task_comment_update"))) {
            // Avatar, creator label and colour are set only when there is a user id; the date
            // label is set in all cases.
            String user_id = message.getUserId();

            if (user_id != null) {
                String displayName = getUserDisplayName(user_id);

                result.setAvatar(getUserAvatar(user_id));
                result.setCreatedByLabel(displayName);
                result.setUserColor(getUserColour(displayName));
            }

            result.setCreatedDateLabel(Utils.getMessageDisplayDateAndTime(message.getUt()));

            // All four subtypes that reach this branch have a case, each placing the task or file
            // name into its own string resource.
            switch (subtype) {
                case "task_comment_update":
                    result.setActivityType(ConversationActivityType.TASK_COMMENT_UPDATE);
                    result.setMessageContent(String.format(getString(R.string.event_message_task_comment_update), message.getTaskName()));
                    break;

                case "task_comment":
                    result.setActivityType(ConversationActivityType.TASK_COMMENT);
                    result.setMessageContent(String.format(getString(R.string.event_message_task_comment), message.getTaskName()));
                    break;

                case "file_comment_update":
                    result.setActivityType(ConversationActivityType.FILE_COMMENT_UPDATE);
                    result.setMessageContent(String.format(getString(R.string.event_message_file_comment_update), message.getFileName()));
                    break;

                case "file_comment":
                    result.setActivityType(ConversationActivityType.FILE_COMMENT);
                    result.setMessageContent(String.format(getString(R.string.event_message_file_comment), message.getFileName()));
                    break;
            }

            String message_comment = message.getComment();
            // The comment goes into a separate field; String.format renders a null comment as the
            // text "null".
            result.setMessageComment(String.format(getString(R.string.event_message_comment), message_comment));
        } else if (subtype != null && subtype.equals("message_edit")) {
            String user_id = message.getUserId();

            if (user_id != null) {
                String displayName = getUserDisplayName(user_id);

                result.setAvatar(getUserAvatar(user_id));
                result.setCreatedByLabel(displayName);
                result.setUserColor(getUserColour(displayName));
            }
            result.setActivityType(ConversationActivityType.MESSAGE_EDIT);
            result.setCreatedDateLabel(Utils.getMessageDisplayDateAndTime(message.getUt()));

            // The edited message's own text is shown unchanged as the content.
            result.setMessageContent(message.getText());

            // This local shadows the field but holds the same object.
            Context context = getContext();
            if (context != null) {
                Drawable editDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit);
                // Only a bitmap-backed drawable yields an edit icon; any other drawable type
                // leaves the icon unset.
                if(editDrawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) editDrawable).getBitmap();
                    // The bitmap is rescaled to 32 by 32 pixels, but the bounds below draw it in a
                    // 16 by 10 area, so it is scaled again and not kept square when drawn.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
                    Drawable scaledEditDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);
                    scaledEditDrawable.setBounds(0, 0, 16, 10);
                    result.setEditIcon(scaledEditDrawable);
                }
            }
        } else if (subtype != null && (subtype.equals("file_share") || subtype.equals("file_version") || subtype.equals("task_create") || subtype.equals("task_edit") || subtype.equals("task_reopen") || subtype.equals("task_complete"))) {
            // Same creator fields as the comment branch: avatar, label and colour only when a user
            // id exists.
            String user_id = message.getUserId();

            if (user_id != null) {
                String displayName = getUserDisplayName(user_id);

                result.setAvatar(getUserAvatar(user_id));
                result.setCreatedByLabel(displayName);
                result.setUserColor(getUserColour(displayName));
            }

            result.setCreatedDateLabel(Utils.getMessageDisplayDateAndTime(message.getUt()));

            // Both file subtypes fill the same file fields; they differ only in activity type and
            // content string.
            if (subtype.equals("file_share") || subtype.equals("file_version")) {
                if (subtype.equals("file_share")) {
                    result.setActivityType(ConversationActivityType.FILE_SHARE);
                    result.setMessageContent(getString(R.string.event_message_file_share));
                } else {
                    result.setActivityType(ConversationActivityType.FILE_VERSION);
                    result.setMessageContent(getString(R.string.event_message_file_version));
                }

                // The message is expected to carry a file here, since its extension, size and
                // revision are read without a null check.
                result.setFileIcon((Utils.getFileIcon(message.getFile().getExtension())));
                // Formatter.formatFileSize turns the byte count into a short human-readable size
                // using the context's locale.
                result.setFileSizeLabel(Formatter.formatFileSize(getContext(), message.getFile().getSize()));
                // The file's revision is placed into the file_version string resource.
                result.setFileVersionLabel(String.format(getString(R.string.file_version), message.getFile().getRevision()));
            } else {
                // Each of the four task subtypes that reaches this switch has a case; the content
                // is a fixed string with no task name.
                switch (subtype) {
                    case "task_create":
                        result.setActivityType(ConversationActivityType.TASK_CREATE);
                        result.setMessageContent(getString(R.string.event_message_task_create));
                        break;

                    case "task_complete":
                        result.setActivityType(ConversationActivityType.TASK_COMPLETE);
                        result.setMessageContent(getString(R.string.event_message_task_complete));
                        break;

                    case "task_edit":
                        result.setActivityType(ConversationActivityType.TASK_EDIT);
                        result.setMessageContent(getString(R.string.event_message_task_edit));
                        break;

                    case "task_reopen":
                        result.setActivityType(ConversationActivityType.TASK_REOPEN);
                        result.setMessageContent(getString(R.string.event_message_task_reopen));
                        break;
                }
            }


        } else {
            // Catches every remaining subtype, including null and any value not tested above, and
            // shows it as an ordinary message.
            String user_id = message.getUserId();

            if (user_id != null) {
                String displayName = getUserDisplayName(user_id);

                result.setAvatar(getUserAvatar(user_id));
                result.setCreatedByLabel(displayName);
                result.setUserColor(getUserColour(displayName));
            }

            result.setActivityType(ConversationActivityType.MESSAGE);
            result.setCreatedDateLabel(Utils.getMessageDisplayDateAndTime(message.getUt()));

            result.setMessageContent(message.getText());
            // Only this branch turns HTML off; the other branches leave the view model's own
            // default.
            result.setUseHtml(false);
        }

        // The result always has an activity type, because every subtype reaching a switch matches
        // one of its cases.
        return result;
    }
}
