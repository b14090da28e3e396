// Stand-in for StompProtocolAndroid's ua.naiksoftware.stomp.dto.StompMessage: one STOMP frame.
package ua.naiksoftware.stomp.dto;

import java.util.List;

public class StompMessage {
    private final String command;
    private final List<StompHeader> headers;
    private final String payload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() {
        return command;
    }

    public String getPayload() {
        return payload;
    }

    /** First value of the header, or null. */
    public String findHeader(String key) {
        // A null header list throws NullPointerException here, whereas the library's findHeader
        // returns null.
        for (StompHeader header : headers) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }
}
