/*
 * Lists the kinds of audit log entry. They are grouped by what they act on: the conversation
 * itself, participants and invitations, files and file notes, messages, tasks and task notes, and
 * ownership, with UNDEFINED at the end. ConversationLog stores one of these as its auditLogType
 * and compares it by identity in equals.
 */
package com.ralnozo.bondle.model;

public enum AuditLogType {
        CREATE_CONVERSATION,
        UPDATE_CONVERSATION,
        DELETE_CONVERSATION,
        EDIT_CONVERSATION_NAME,
        CLOSE_CONVERSATION,
        REOPEN_CONVERSATION,
        ADD_PARTICIPANT,
        REMOVE_PARTICIPANT,
        ACCEPT_INVITATION,
        REJECT_INVITATION,
        LEFT_CONVERSATION,
        ADD_FILE,
        UPDATE_FILE,
        DELETE_FILE,
        DELETE_FILE_REVISION,
        DOWNLOAD_FILE,
        VIEW_FILE,
        ARCHIVE_FILE,
        UNARCHIVE_FILE,
        SET_EXPIRATION_DATE,
        UNSET_EXPIRATION_DATE,
        CHANGE_EXPIRATION_DATE,
        CHANGE_NAME,
        CHANGE_FILE_PATH,
        OVERWRITE_FILE,
        ADD_FILE_NOTE,
        UPDATE_FILE_NOTE,
        DELETE_FILE_NOTE,
        ADD_CONVERSATION_MESSAGE,
        EDIT_CONVERSATION_MESSAGE,
        DELETE_CONVERSATION_MESSAGE,
        CREATE_TASK,
        UPDATE_TASK,
        CHANGE_TASK_STATUS,
        CHANGE_TASK_ASSIGNEE,
        ADD_TASK_NOTE,
        UPDATE_TASK_NOTE,
        DELETE_TASK_NOTE,
        SET_CONVERSATION_OWNERSHIP,
        UNSET_CONVERSATION_OWNERSHIP,
        UNDEFINED
}
