package com.ralnozo.bondle.common.events;

/**
 * Posted after notifications for a conversation were turned on or off.
 */
public class ConversationSubscriptionEvent {
    private final String id;
    private final boolean subscribed;

    public ConversationSubscriptionEvent(String id, boolean subscribed) {
        this.id = id;
        this.subscribed = subscribed;
    }

    public String getId() {
        return id;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
