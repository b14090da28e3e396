package com.ralnozo.bondle.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stands in for the app's STOMP WebSocket server (/gs-bondle-websocket): CONNECT with the id token, heart-beats,
 * SUBSCRIBE to /user/topic/notification, and a MESSAGE {conversationId, ut, events} to the user after each change.
 */
class Stomp extends WebSocketListener {
    static final String TOPIC = "/user/topic/notification";

    static class Session { UUID user; final Map<String, String> subs = new ConcurrentHashMap<>(); }

    private final Store store;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    Stomp(Store store) {
        this.store = store;
        ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stomp-heartbeat"); t.setDaemon(true); return t; });
        beat.scheduleAtFixedRate(() -> sessions.keySet().forEach(ws -> ws.send("\n")), 10, 10, TimeUnit.SECONDS);
    }

    static String frame(String command, Map<String, String> headers, String body) {
        StringBuilder b = new StringBuilder(command).append('\n');
        headers.forEach((k, v) -> b.append(k).append(':').append(v).append('\n'));
        return b.append('\n').append(body).append('\0').toString();
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        String f = text.replace("\r\n", "\n").replace("\0", "");
        if (f.trim().isEmpty()) return;
        String[] lines = f.split("\n\n", 2)[0].trim().split("\n");
        Map<String, String> h = new LinkedHashMap<>();
        // Header values are taken exactly as sent, without the STOMP 1.2 unescaping of \n, \c, \r
        // and \\ in header text.
        for (int i = 1; i < lines.length; i++) if (lines[i].contains(":")) h.putIfAbsent(lines[i].substring(0, lines[i].indexOf(':')), lines[i].substring(lines[i].indexOf(':') + 1));
        switch (lines[0].trim()) {
            case "CONNECT":
            case "STOMP":
                Store.User u;
                synchronized (store) { u = store.verify(h.get("Authorization")); }
                if (u == null) {
                    ws.send(frame("ERROR", Map.of("message", "bad token"), ""));
                    ws.close(1000, null);
                    return;
                }
                Session s = new Session();
                s.user = u.id;
                sessions.put(ws, s);
                // Version 1.2 is always answered, whatever the client's accept-version lists,
                // whereas a STOMP 1.2 server picks a version both sides support or replies with
                // ERROR.
                ws.send(frame("CONNECTED", Map.of("version", "1.2", "heart-beat", "30000,30000"), ""));
                break;
            case "SUBSCRIBE":
                if (sessions.containsKey(ws)) sessions.get(ws).subs.put(h.get("id"), h.get("destination"));
                break;
            case "UNSUBSCRIBE":
                if (sessions.containsKey(ws)) sessions.get(ws).subs.remove(h.get("id"));
                break;
            case "DISCONNECT":
                // Only DISCONNECT gets a RECEIPT here, while under STOMP 1.2 a server answers
                // every client frame that carries a receipt header with one.
                if (h.containsKey("receipt")) ws.send(frame("RECEIPT", Map.of("receipt-id", h.get("receipt")), ""));
                sessions.remove(ws);
                ws.close(1000, null);
                break;
            // SEND, ACK, NACK, BEGIN, COMMIT and ABORT frames are dropped with no reply, whereas a
            // STOMP server acts on them.
            default:
        }
    }

    /** Sends one event to every subscription of the user's connections. */
    void send(UUID user, String conversationId, Map<String, Object> event) {
        String body = Store.GSON.toJson(Store.map("conversationId", conversationId, "ut", Store.now(), "events", List.of(event)));
        sessions.forEach((ws, s) -> {
            if (!s.user.equals(user)) return;
            s.subs.forEach((id, dest) -> {
                if (TOPIC.equals(dest))
                    ws.send(frame("MESSAGE", Map.of("destination", TOPIC, "subscription", id, "message-id", String.valueOf(ids.incrementAndGet()),
                            "content-type", "application/json"), body));
            });
        });
    }

    /** Closes every connection, as a restart of the server does. */
    void closeAll() { sessions.keySet().forEach(ws -> ws.close(1001, "restart")); }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) { sessions.remove(ws); ws.close(1000, null); }

    @Override
    public void onClosed(WebSocket ws, int code, String reason) { sessions.remove(ws); }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) { sessions.remove(ws); }
}
