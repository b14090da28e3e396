/*
 * Carries either a message id with its topic, or a conversation id that may be null; each
 * constructor sets only its own fields, so the others stay null.
 */
package com.ralnozo.bondle.common.events;

import com.ralnozo.bondle.model.Topic;

import javax.annotation.Nullable;

public class ChatMessageEvent {
    @Nullable
    public String conversationId;

    public String messageId;
    public Topic topic;

    public ChatMessageEvent(String messageId, Topic topic) {
        this.messageId = messageId;
        this.topic = topic;
    }

    public ChatMessageEvent(@Nullable String conversationId) {
        this.conversationId = conversationId;
    }
}
