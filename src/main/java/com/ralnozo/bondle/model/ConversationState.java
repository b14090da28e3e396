/*
 * Holds status for one conversation: four independent change flags, an email-notification flag,
 * and an unread count paired with a cursor string. It is a plain mutable bean with no logic.
 * Fields start as false, zero and null until set. No setter touches any other field, so keeping
 * the count and cursor consistent is left to the callers.
 */
package com.ralnozo.bondle.model;

public class ConversationState {

    private boolean messageUpdated;

    private boolean filesUpdated;

    private boolean participantsUpdated;

    private boolean taskUpdated;

    private boolean sentEmailNotification;

    /**
     * Kept as a long with no range check, so a negative value passed to the setter is stored as
     * is.
     */
    private long unreadCount;

    private String unreadCursor;

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getUnreadCursor() {
        return unreadCursor;
    }

    public void setUnreadCursor(String unreadCursor) {
        this.unreadCursor = unreadCursor;
    }

    public boolean isMessageUpdated() {
        return messageUpdated;
    }

    public void setMessageUpdated(boolean messageUpdated) {
        this.messageUpdated = messageUpdated;
    }

    public boolean isFilesUpdated() {
        return filesUpdated;
    }

    public void setFilesUpdated(boolean filesUpdated) {
        this.filesUpdated = filesUpdated;
    }

    public boolean isParticipantsUpdated() {
        return participantsUpdated;
    }

    public void setParticipantsUpdated(boolean participantsUpdated) {
        this.participantsUpdated = participantsUpdated;
    }

    public boolean isTaskUpdated() {
        return taskUpdated;
    }

    public void setTaskUpdated(boolean taskUpdated) {
        this.taskUpdated = taskUpdated;
    }

    public boolean isSentEmailNotification() {
        return sentEmailNotification;
    }

    public void setSentEmailNotification(boolean sentEmailNotification) {
        this.sentEmailNotification = sentEmailNotification;
    }
}
