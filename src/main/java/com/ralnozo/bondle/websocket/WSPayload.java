/*
 * Wraps one socket response: the conversation it concerns, a ut value and the list of events, each
 * held in a plain field.
 */
package com.ralnozo.bondle.websocket;

import java.util.List;

// this is the wrapper of the socket response.
public class WSPayload {
    String conversationId;
    /**
     * This is a boxed Long, so it may be null. Unboxing a null return of getUt() into a long
     * throws NullPointerException.
     */
    Long ut;
    List<Event> events;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public Long getUt() {
        return ut;
    }

    public void setUt(Long ut) {
        this.ut = ut;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
