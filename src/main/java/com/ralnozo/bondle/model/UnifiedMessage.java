/*
 * Holds one history entry: sender id, display name and avatar, participant id, text, comment or
 * event text, topic and cursor, and optionally a linked file, task, quoted message and resources.
 * Only userDisplayName, avatar and topicId have setters. The copy constructor lets a caller change
 * those on a copy while the source keeps its own values.
 */
package com.ralnozo.bondle.model;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One entry of a conversation's history: a message or an event. Natural order is by ut, oldest
 * first. Entries are equal when id, version and subtype match, so the edits of one message stay
 * apart.
 */
public class UnifiedMessage implements Comparable<UnifiedMessage> {
    private String id;
    private String type;
    /**
     * What happened, e.g. "file_share" or "joined". Null for plain messages, whose type is
     * "message" or "message_edit".
     */
    private String subtype;
    /**
     * ut and time are epoch milliseconds.
     */
    private Long ut;
    private long version;
    private long time;
    private String userId;
    private String userDisplayName;
    private String avatar;
    private String participantId;
    private String text;
    private String comment;
    private String eventText;
    private String topicId;
    private String cursor;
    private String fileId;
    private String fileName;
    private File file;
    private String taskId;
    private String taskName;
    private Task task;
    private QuotedMessage quotedMessage;
    private ArrayList<MessageResource> resources;

    public UnifiedMessage() {
    }

    /**
     * Copies each field one by one. file, task, quotedMessage and resources are references, so the
     * copy shares those objects and the very same resources list with the source, and a change to
     * that list through one shows in the other.
     */
    public UnifiedMessage(UnifiedMessage message) {
        this.id = message.id;
        this.type = message.type;
        this.subtype = message.subtype;
        this.ut = message.ut;
        this.version = message.version;
        this.time = message.time;
        this.userId = message.userId;
        this.userDisplayName = message.userDisplayName;
        this.avatar = message.avatar;
        this.participantId = message.participantId;
        this.text = message.text;
        this.comment = message.comment;
        this.eventText = message.eventText;
        this.topicId = message.topicId;
        this.cursor = message.cursor;
        this.fileId = message.fileId;
        this.fileName = message.fileName;
        this.file = message.file;
        this.taskId = message.taskId;
        this.taskName = message.taskName;
        this.task = message.task;
        this.quotedMessage = message.quotedMessage;
        this.resources = message.resources;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public Long getUt() {
        return ut;
    }

    public long getVersion() {
        return version;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getText() {
        return text;
    }

    public String getComment() {
        return comment;
    }

    public String getEventText() {
        return eventText;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCursor() {
        return cursor;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public Task getTask() {
        return task;
    }

    public QuotedMessage getQuotedMessage() {
        return quotedMessage;
    }

    public ArrayList<MessageResource> getResources() {
        return resources;
    }

    @Override
    public int compareTo(UnifiedMessage o) {
        // Both entries need a non-null ut, because the call is made on this entry's ut and
        // Long.compareTo unboxes the other one. Example: ut 1000 against 2000 gives a negative
        // result, so the 1000 entry sorts first.
        return ut.compareTo(o.ut);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnifiedMessage)) return false;
        UnifiedMessage m = (UnifiedMessage) obj;
        // Objects.equals lets two null ids or two null subtypes match, and version is compared
        // with ==. Example: entries with id "a", version 1 and subtype null are equal, while id
        // "a" at version 2 is a separate entry. ut, text and all other fields are ignored, so a
        // copy made by the copy constructor equals its source.
        return Objects.equals(id, m.id) && version == m.version && Objects.equals(subtype, m.subtype);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal entries share a hash
        // code; version is boxed to Long for Objects.hash.
        return Objects.hash(id, version, subtype);
    }
}
