/*
 * Wraps a list of ConversationLog entries, which stays null until setConversationLogs is called.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class ConversationLogsResponse {
    private List<ConversationLog> conversationLogs;

    public List<ConversationLog> getConversationLogs() {
        return conversationLogs;
    }

    public void setConversationLogs(List<ConversationLog> conversationLogs) {
        this.conversationLogs = conversationLogs;
    }
}
