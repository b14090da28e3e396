// Stand-in for StompProtocolAndroid's ua.naiksoftware.stomp.StompClient: a STOMP 1.2 client over
// OkHttp's WebSocket (CONNECT, heart-beats both ways, SUBSCRIBE/UNSUBSCRIBE, MESSAGE, DISCONNECT).
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String uri;
    // the latest event is replayed to a late subscriber (the app subscribes just after connect())
    private final Subject<LifecycleEvent> lifecycle = BehaviorSubject.<LifecycleEvent>create().toSerialized();
    private final Subject<StompMessage> messages = PublishSubject.<StompMessage>create().toSerialized();
    /** Frames sent before CONNECTED arrives; they go out once it does. */
    private final List<String> pending = new ArrayList<>();
    private WebSocket socket;
    private ScheduledExecutorService timer;
    private volatile int clientHeartbeat;
    private volatile int serverHeartbeat;
    private volatile long lastReceived;
    private boolean connected;
    private boolean closed;

    StompClient(String uri) {
        this.uri = uri;
    }

    /** Milliseconds between the heart-beats this client sends. */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    /** Milliseconds between the heart-beats this client wants from the server. */
    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle.toFlowable(BackpressureStrategy.BUFFER);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Opens the socket; CONNECT goes out on open with the heart-beats set by then. OPENED follows CONNECTED. */
    public void connect(List<StompHeader> headers) {
        socket = HTTP.newWebSocket(new Request.Builder().url(uri).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                List<StompHeader> connect = new ArrayList<>();
                connect.add(new StompHeader("accept-version", "1.1,1.2"));
                connect.add(new StompHeader("heart-beat", clientHeartbeat + "," + serverHeartbeat));
                connect.addAll(headers);
                ws.send(compile("CONNECT", connect, false));
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                receive(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                close();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                synchronized (StompClient.this) {
                    if (closed) {
                        return;
                    }
                    connected = false;
                    stopTimer();
                }
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
            }
        });
    }

    /** MESSAGE frames for the destination; subscribing sends SUBSCRIBE, cancelling sends UNSUBSCRIBE. */
    public Flowable<StompMessage> topic(String destination, List<StompHeader> headers) {
        String id = UUID.randomUUID().toString();
        return messages.filter(m -> destination.equals(m.findHeader("destination")))
                .toFlowable(BackpressureStrategy.BUFFER)
                .doOnSubscribe(s -> {
                    List<StompHeader> subscribe = new ArrayList<>();
                    subscribe.add(new StompHeader("id", id));
                    subscribe.add(new StompHeader("destination", destination));
                    subscribe.add(new StompHeader("ack", "auto"));
                    subscribe.addAll(headers);
                    send(compile("SUBSCRIBE", subscribe, true));
                })
                .doOnCancel(() -> {
                    List<StompHeader> unsubscribe = new ArrayList<>();
                    unsubscribe.add(new StompHeader("id", id));
                    send(compile("UNSUBSCRIBE", unsubscribe, true));
                });
    }

    public void disconnect() {
        if (socket != null) {
            if (isConnected()) {
                socket.send(compile("DISCONNECT", new ArrayList<>(), true));
            }
            socket.close(1000, null);
        }
        close();
    }

    private synchronized void send(String frame) {
        if (connected) {
            socket.send(frame);
        } else {
            pending.add(frame);
        }
    }

    private void receive(String text) {
        lastReceived = System.currentTimeMillis();
        int start = 0;
        while (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == '\r')) {
            start++;
        }
        if (start == text.length()) {
            return; // heart-beat
        }
        String[] parts = text.substring(start).split("\r?\n\r?\n", 2);
        String[] lines = parts[0].split("\r?\n");
        String command = lines[0];
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            String key = lines[i].substring(0, colon);
            String value = lines[i].substring(colon + 1);
            boolean escaped = !command.equals("CONNECTED");
            headers.add(new StompHeader(escaped ? unescape(key) : key, escaped ? unescape(value) : value));
        }
        String body = parts.length > 1 ? parts[1] : "";
        int nul = body.indexOf('\0');
        StompMessage message = new StompMessage(command, headers, nul >= 0 ? body.substring(0, nul) : body);
        switch (message.getStompCommand()) {
            case "CONNECTED":
                synchronized (this) {
                    connected = true;
                    for (String frame : pending) {
                        socket.send(frame);
                    }
                    pending.clear();
                    startHeartbeats(message.findHeader("heart-beat"));
                }
                // In the library OPENED comes as soon as the WebSocket opens, before CONNECTED;
                // here it waits for CONNECTED, so any queued frames have already been sent.
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null));
                break;
            case "MESSAGE":
                messages.onNext(message);
                break;
            case "ERROR":
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                        new Exception(message.findHeader("message") + " " + message.getPayload())));
                break;
            default:
                break;
        }
    }

    /** Header "sx,sy" of CONNECTED: the server sends every sx ms and wants ours every sy ms. */
    private void startHeartbeats(String serverHeader) {
        String[] values = serverHeader == null ? new String[]{"0", "0"} : serverHeader.split(",");
        long sx = Long.parseLong(values[0].trim());
        long sy = Long.parseLong(values[1].trim());
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "stomp-heartbeat");
            thread.setDaemon(true);
            return thread;
        });
        if (clientHeartbeat > 0 && sy > 0) {
            long every = Math.max(clientHeartbeat, sy);
            timer.scheduleAtFixedRate(() -> socket.send("\n"), every, every, TimeUnit.MILLISECONDS);
        }
        if (serverHeartbeat > 0 && sx > 0) {
            long every = Math.max(serverHeartbeat, sx);
            timer.scheduleAtFixedRate(() -> {
                if (System.currentTimeMillis() - lastReceived > 3 * every) {
                    lastReceived = System.currentTimeMillis();
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT, null));
                }
            }, every, every, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.shutdownNow();
        }
    }

    /** Emits CLOSED once, whether the server or disconnect() closed the session. */
    private void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            connected = false;
            stopTimer();
        }
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
    }

    private static String compile(String command, List<StompHeader> headers, boolean escape) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (StompHeader header : headers) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        return frame.append('\n').append('\0').toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
