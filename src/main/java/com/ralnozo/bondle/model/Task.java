/*
 * Holds one task: id, title, description, status, priority, due date and its time zone, creation
 * and change times, assignee id, display name and avatar, conversation id and name, creator, step
 * id, and counts of notes and attachments. Only id has a setter, and the rest are read through
 * getters. notesCount and attachmentsCount are ints that read 0 when unset, while createdDate is
 * boxed and may be null.
 */
package com.ralnozo.bondle.model;

/**
 * status is OPEN, REOPENED or COMPLETED. dueDate and lastModifiedDate are epoch milliseconds;
 * dueDate may be null.
 */
public class Task {
    private String id;
    private String title;
    private String description;
    private String status;
    private Priority priority;
    private Long dueDate;
    private String dueDateTimeZone;
    private Long lastModifiedDate;
    private Long createdDate;
    /**
     * assigneeDisplayName and assigneeAvatar are carried alongside assignedUserId, so the assignee
     * can be shown from this object alone.
     */
    private String assignedUserId;
    private String assigneeDisplayName;
    private String assigneeAvatar;
    private String conversationId;
    private String conversationName;
    private User creator;
    private String stepId;
    private int notesCount;
    private int attachmentsCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public Priority getPriority() {
        return priority;
    }

    public Long getDueDate() {
        return dueDate;
    }

    public String getDueDateTimeZone() {
        return dueDateTimeZone;
    }

    public Long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public String getAssignedUserId() {
        return assignedUserId;
    }

    public String getAssigneeDisplayName() {
        return assigneeDisplayName;
    }

    public String getAssigneeAvatar() {
        return assigneeAvatar;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public User getCreator() {
        return creator;
    }

    public String getStepId() {
        return stepId;
    }

    public int getNotesCount() {
        return notesCount;
    }

    public int getAttachmentsCount() {
        return attachmentsCount;
    }
}
