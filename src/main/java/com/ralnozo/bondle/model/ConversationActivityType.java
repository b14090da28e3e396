/*
 * Names the kinds of item in a conversation's activity feed. These cover membership and
 * invitations, closing and reopening, ownership, email events, messages and edits, and file and
 * task events with their comments.
 */
package com.ralnozo.bondle.model;

public enum ConversationActivityType {
    CREATE,
    JOINED,
    AUTO_JOINED,
    AUTO_REMOVED,
    CLOSE,
    REOPEN,
    LEFT,
    REMOVED,
    INVITED,
    REJECTED,
    MESSAGE_DELETE,
    SYSTEM_EMAIL_SAVED,
    SYSTEM_EMAIL_NEW_CC,
    SET_CONVERSATION_OWNERSHIP,
    UNSET_CONVERSATION_OWNERSHIP,
    EMAIL_NOT_RECEIVED,
    MESSAGE,
    MESSAGE_EDIT,
    FILE_SHARE,
    FILE_VERSION,
    FILE_COMMENT,
    FILE_COMMENT_UPDATE,
    FILE_COMMENT_DELETE,
    FILE_REVISION_DELETE,
    TASK_CREATE,
    TASK_REOPEN,
    TASK_EDIT,
    TASK_COMPLETE,
    TASK_COMMENT,
    TASK_COMMENT_DELETE,
    TASK_COMMENT_UPDATE
}
