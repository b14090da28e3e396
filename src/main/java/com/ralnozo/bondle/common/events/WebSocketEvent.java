/*
 * Keeps a raw JSON payload along with the conversation id and event list that Gson parses from it
 * as a WSPayload. getEvents parses the stored payload again whenever the list is null or empty, so
 * an empty list given to setEvents is replaced on the next read.
 */
package com.ralnozo.bondle.common.events;

import com.ralnozo.bondle.websocket.Event;
import com.ralnozo.bondle.websocket.WSPayload;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class WebSocketEvent {

    private final String payload;
    private final String conversationId;
    List<Event> events;

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public WebSocketEvent() {
        payload = null;
        conversationId = null;
        events = Collections.emptyList();
    }

    public WebSocketEvent(String payload) {
        this.payload = payload;
        WSPayload parsed = new Gson().fromJson(payload, WSPayload.class);
        this.conversationId = parsed.getConversationId();
        this.events = parsed.getEvents();

    }

    public String getConversationId() {
        return conversationId;
    }

    public List<Event> getEvents() {
        if (events == null || events.size() == 0) {
            WSPayload parsed = new Gson().fromJson(this.payload, WSPayload.class);
            // A null payload, as from the no-argument constructor, parses to null, so the current
            // list is kept.
            if (parsed != null) this.events = parsed.getEvents();
        }
        return this.events;

    }
}
