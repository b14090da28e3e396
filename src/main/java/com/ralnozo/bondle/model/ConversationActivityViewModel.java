/*
 * Adds display values to a UnifiedMessage for one activity row. The extra values are the activity
 * type, the topic as both a string and a Topic, creation date and author labels, icons, file size
 * and version labels, a link preview, a user color and whether the conversation is open. The
 * constructor hands the message to the UnifiedMessage constructor. The added fields then keep
 * their defaults until a caller sets them, and each accessor only reads or writes its own field.
 */
package com.ralnozo.bondle.model;

import android.graphics.drawable.Drawable;

import com.amulyakhare.textdrawable.TextDrawable;

public class ConversationActivityViewModel extends UnifiedMessage {
    private ConversationActivityType activityType;

    private String conversationTopic;

    /**
     * Stored separately from the conversationTopic string. The two are set independently, and
     * nothing here keeps them in step.
     */
    private Topic topic;

    private TextDrawable conversationIcon;

    private String messageContent;

    private String messageComment;

    private String createdDateLabel;

    private String createdByLabel;

    private Drawable editIcon;

    /**
     * Stored as an int, unlike the Drawable in editIcon. It stays 0 until setFileIcon runs.
     */
    private int fileIcon;

    private String fileSizeLabel;

    private String fileVersionLabel;

    private LinkPreview linkPreview;

    private int userColor;

    private boolean isConversationOpen;

    /**
     * Starts true, unlike isConversationOpen, which starts false. A row whose caller never calls
     * setUseHtml therefore reports true from isUseHtml.
     */
    private boolean useHtml = true;

    /**
     * Every field added here starts at its Java default (null, 0 or false), except useHtml.
     */
    public ConversationActivityViewModel(UnifiedMessage message) {
        super(message);
    }

    public ConversationActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ConversationActivityType activityType) {
        this.activityType = activityType;
    }

    public String getConversationTopic() {
        return conversationTopic;
    }

    public void setConversationTopic(String conversationTopic) {
        this.conversationTopic = conversationTopic;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public TextDrawable getConversationIcon() {
        return conversationIcon;
    }

    public void setConversationIcon(TextDrawable conversationIcon) {
        this.conversationIcon = conversationIcon;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageComment() {
        return messageComment;
    }

    public void setMessageComment(String messageComment) {
        this.messageComment = messageComment;
    }

    public boolean isConversationOpen() {
        return isConversationOpen;
    }

    /**
     * The field keeps the "is" prefix while the setter drops it, so setConversationOpen is what
     * writes isConversationOpen.
     */
    public void setConversationOpen(boolean conversationOpen) {
        isConversationOpen = conversationOpen;
    }

    public int getUserColor() {
        return userColor;
    }

    public void setUserColor(int userColor) {
        this.userColor = userColor;
    }

    public String getCreatedDateLabel() {
        return createdDateLabel;
    }

    public void setCreatedDateLabel(String createdDateLabel) {
        this.createdDateLabel = createdDateLabel;
    }

    public String getCreatedByLabel() {
        return createdByLabel;
    }

    public void setCreatedByLabel(String createdByLabel) {
        this.createdByLabel = createdByLabel;
    }

    public Drawable getEditIcon() {
        return editIcon;
    }

    public void setEditIcon(Drawable editIcon) {
        this.editIcon = editIcon;
    }

    public int getFileIcon() {
        return fileIcon;
    }

    public void setFileIcon(int fileIcon) {
        this.fileIcon = fileIcon;
    }

    public String getFileSizeLabel() {
        return fileSizeLabel;
    }

    public void setFileSizeLabel(String fileSizeLabel) {
        this.fileSizeLabel = fileSizeLabel;
    }

    public String getFileVersionLabel() {
        return fileVersionLabel;
    }

    public void setFileVersionLabel(String fileVersionLabel) {
        this.fileVersionLabel = fileVersionLabel;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }
}
