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

    /**
     * Parses the JSON once here; conversationId is fixed from this parse and never changes.
     */
    public WebSocketEvent(String payload) {
        this.payload = payload;
        WSPayload payload1 = new Gson().fromJson(payload, WSPayload.class);
        this.conversationId = payload1.getConversationId();
        this.events = payload1.getEvents();

    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * A null or empty list makes this parse the stored payload again and keep the result.
     */
    public List<Event> getEvents() {
        if (events == null || events.size() == 0) {
            WSPayload payload1 = new Gson().fromJson(this.payload, WSPayload.class);
            if (payload1 != null) this.events = payload1.getEvents();
        }
        return this.events;

    }
}
