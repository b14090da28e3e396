/*
 * Plain JUnit tests of model rules the app relies on. They cover the order and equality of
 * messages and topics, a file comment parsed from a websocket payload matching the same note from
 * a listing, and the Gson setup that writes dates as epoch milliseconds. Models are built from
 * JSON with Gson or through setters, with no Android runtime.
 */
package com.ralnozo.bondle.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.websocket.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ModelRulesTest {

    private static final Gson GSON = new Gson();

    /**
     * Builds a message from JSON with only id, ut and version; the id is pasted in unescaped, so
     * it must not hold a quote.
     */
    private static UnifiedMessage message(String id, long ut, long version) {
        return GSON.fromJson("{\"id\":\"" + id + "\",\"ut\":" + ut + ",\"version\":" + version + "}", UnifiedMessage.class);
    }

    private static Topic topic(String name, int sequence) {
        Topic t = new Topic();
        t.setName(name);
        t.setSequence(sequence);
        return t;
    }

    @Test
    public void messagesSortOldestFirstAndEditsStayApart() {
        // Sorting goes by ut: 30, 10, 20 become 10, 20, 30, that is a, b, c.
        List<UnifiedMessage> messages = new ArrayList<>(Arrays.asList(message("c", 30, 1), message("a", 10, 1), message("b", 20, 1)));
        Collections.sort(messages);
        assertEquals("abc", messages.get(0).getId() + messages.get(1).getId() + messages.get(2).getId());
        // the view model wraps a copy, which must still sort and match the original
        UnifiedMessage copy = new UnifiedMessage(messages.get(1));
        assertEquals(0, copy.compareTo(messages.get(1)));
        assertEquals(messages.get(1), copy);
        assertTrue(messages.contains(copy));
        // Same id and ut but version 1 against version 2 are not equal, so an edited message is
        // not mistaken for its earlier form.
        assertNotEquals(message("a", 10, 1), message("a", 10, 2));
    }

    @Test
    public void topicsSortBySequence() {
        // Sequences 3, 0, 1 sort to 0, 1, 3, putting All first.
        List<Topic> topics = new ArrayList<>(Arrays.asList(topic("z", 3), topic("All", 0), topic("y", 1)));
        Collections.sort(topics);
        assertEquals(Arrays.asList("All", "y", "z"), Arrays.asList(topics.get(0).getName(), topics.get(1).getName(), topics.get(2).getName()));
    }

    @Test
    public void fileNoteFromWebSocketEventMatchesListedNote() {
        String payload = "{\"conversationId\":\"c1\",\"ut\":1700000000999,\"events\":[{\"id\":\"n1\",\"subtype\":\"file_comment\","
                + "\"fileId\":\"f1\",\"comment\":\"hello\",\"ut\":1700000000123,\"version\":2,"
                + "\"creator\":{\"id\":\"3f2504e0-4f89-11d3-9a0c-0305e82c3301\",\"email\":\"a@b.c\"},"
                + "\"resources\":[{\"link\":\"http://x\",\"label\":\"x\"}]}]}";
        WebSocketEvent wsEvent = new WebSocketEvent(payload);
        assertEquals("c1", wsEvent.getConversationId());
        Event event = wsEvent.getEvents().get(0);
        // The note's createdDate is taken from the inner event's ut (ending 123), not the outer
        // payload's ut (ending 999).
        FileNote note = FileNote.getFileNoteFromEvent(event);
        assertEquals("n1", note.getId());
        assertEquals("hello", note.getComment());
        assertEquals(1700000000123L, note.getCreatedDate());
        assertEquals(Long.valueOf(2), note.getVersion());
        assertEquals("a@b.c", note.getCreator().getEmail());
        assertEquals("http://x", note.getResources().get(0).getLink());
        // update/delete find the listed note by equals
        FileNote listed = Utils.GSON_WITH_DATE_AS_LONG.fromJson("{\"id\":\"n1\",\"comment\":\"old\",\"createdDate\":1}", FileNote.class);
        // The listed note differs in comment, createdDate, version and creator yet is equal and
        // hashes the same, so equality rests on what both share, here only the id.
        assertEquals(listed, note);
        assertEquals(listed.hashCode(), note.hashCode());
        // indexOf relies on that equals and finds the listed note at position 0.
        assertEquals(0, new ArrayList<>(Collections.singletonList(listed)).indexOf(note));
    }

    @Test
    public void datesTravelAsEpochMillis() {
        Gson gson = Utils.GSON_WITH_DATE_AS_LONG;
        // A Date is written as a bare number of milliseconds and read back from one.
        assertEquals("1700000000123", gson.toJson(new Date(1700000000123L)));
        assertEquals(1700000000123L, gson.fromJson("1700000000123", Date.class).getTime());
        // Task exposes its dates as Long millis; a round trip through toJson keeps both values and
        // writes dueDate as a plain number.
        Task task = gson.fromJson("{\"id\":\"t1\",\"dueDate\":1700000000123,\"lastModifiedDate\":1700000000456,\"createdDate\":1}", Task.class);
        Task back = gson.fromJson(gson.toJson(task), Task.class);
        assertEquals(Long.valueOf(1700000000123L), back.getDueDate());
        assertEquals(Long.valueOf(1700000000456L), back.getLastModifiedDate());
        assertTrue(gson.toJson(task).contains("\"dueDate\":1700000000123"));
    }
}
