package com.ralnozo.bondle.model;

import java.util.List;

/**
 * A paged answer fills content, number and last; the unpaged list fills conversations.
 */
public class ListUIConversationsResponse {
    private List<UIConversation> content;
    private int number;
    private boolean last;
    private List<UIConversation> conversations;

    public List<UIConversation> getContent() {
        return content;
    }

    public int getNumber() {
        return number;
    }

    public boolean isLast() {
        return last;
    }

    public List<UIConversation> getConversations() {
        return conversations;
    }
}
