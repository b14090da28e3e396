/*
 * One page of messages, with a cursor string and a hasMore flag, exposed read-only through
 * getters; hasMore is false unless set.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class ConversationHistory {
    private List<UnifiedMessage> messages;
    private String cursor;
    private boolean hasMore;

    public List<UnifiedMessage> getMessages() {
        return messages;
    }

    public String getCursor() {
        return cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
