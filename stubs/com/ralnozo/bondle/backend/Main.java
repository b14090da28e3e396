package com.ralnozo.bondle.backend;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Stands in for the app's servers (REST API, STOMP WebSocket, signed downloads, link preview, sign-in service): one
 * process on localhost. Alone: {@code main [port]} (default 8089); in process: {@link #start(int)} and {@link #url()}.
 * Point the app at it with the system property bondle.server set to {@link #url()}.
 */
public class Main {
    private static MockWebServer server;
    private static Store store;
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName()); // no line per request

    /** Starts the server once (port 0 = any free port) and returns its address. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            QUIET.setLevel(Level.WARNING);
            store = new Store();
            Api api = new Api(store);
            server = new MockWebServer();
            api.server = server;
            server.setDispatcher(api);
            server.start(InetAddress.getByName("localhost"), port);
        }
        return url();
    }

    /** The address, e.g. http://localhost:8089, without a trailing slash. */
    public static String url() { return "http://localhost:" + server.getPort(); }

    public static Store store() { return store; }

    /** Closes every STOMP connection, as a restart of the server does (tests use it). */
    public static void closeSockets() { store.stomp.closeAll(); }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Replacement backend on " + url() + "  (run the app with -Dbondle.server=" + url() + ")");
        Thread.currentThread().join();
    }
}
