/*
 * Holds one conversation log entry: who created it and when, a message or group message, detail
 * values, an audit log type and an activity type string. isGrouped reports whether the entry
 * carries none of its content fields. equals and hashCode both use the same five fields (creation
 * time, creator, message, group message and audit log type), so two entries that agree on those
 * count as one in hash-based collections.
 */
package com.ralnozo.bondle.model;

import android.text.TextUtils;

import java.util.Objects;

public class ConversationLog {

    private String createdById;
    private String createdByDislayName;
    private String createdBy;
    private String createdByAvatar;
    private long creationTime;
    private String message;
    private String groupMessage;
    private Object[] detail;
    private AuditLogType auditLogType;
    private String activityType;

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByDislayName() {
        return createdByDislayName;
    }

    public void setCreatedByDislayName(String createdByDislayName) {
        this.createdByDislayName = createdByDislayName;
    }

    public String getCreatedByAvatar() {
        return createdByAvatar;
    }

    public void setCreatedByAvatar(String createdByAvatar) {
        this.createdByAvatar = createdByAvatar;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(String groupMessage) {
        this.groupMessage = groupMessage;
    }

    public Object[] getDetail() {
        return detail;
    }

    public void setDetail(Object[] detail) {
        this.detail = detail;
    }

    public AuditLogType getAuditLogType() {
        return auditLogType;
    }

    public void setAuditLogType(AuditLogType auditLogType) {
        this.auditLogType = auditLogType;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    /**
     * True only when createdBy, message and groupMessage are all null or empty, and detail and
     * auditLogType are both null. createdById, the display name, the avatar, creationTime and
     * activityType play no part. For example, an entry holding only a creation time and a creator
     * id counts as grouped.
     */
    public boolean isGrouped() {
        return TextUtils.isEmpty(this.createdBy) && TextUtils.isEmpty(this.message) && TextUtils.isEmpty(this.groupMessage) && this.detail == null && this.auditLogType == null;
    }

    @Override
    public int hashCode() {
        // detail is not hashed, as equals ignores it.
        return Objects.hash(creationTime, createdBy, message, groupMessage, auditLogType);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ConversationLog)) {
            return false;
        }

        ConversationLog conversationLog = (ConversationLog) obj;

        // Objects.equals boxes the two long creation times and compares their values. The enum is
        // compared with ==, which is enough because each constant exists once. Entries that differ
        // only in createdById, display name, avatar, detail or activityType are equal, which
        // matches the fields hashCode uses.
        return Objects.equals(this.creationTime, conversationLog.creationTime) &&
                Objects.equals(this.createdBy, conversationLog.createdBy) &&
                Objects.equals(this.message, conversationLog.message) &&
                Objects.equals(this.groupMessage, conversationLog.groupMessage) &&
                this.auditLogType == conversationLog.auditLogType;
    }
}
