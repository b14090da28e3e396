package com.ralnozo.bondle.model;

import com.ralnozo.bondle.websocket.Event;

import java.util.ArrayList;

/**
 * A comment on a file or a task. Notes are equal when their ids are equal, so a note built from
 * a websocket event matches the one already listed.
 */
public class FileNote {
    private String id;
    private String comment;
    /**
     * Epoch milliseconds.
     */
    private long createdDate;
    private User creator;
    private Long version;
    private ArrayList<MessageResource> resources;

    /**
     * For the file_comment events, the event's id is the note's id and its ut the note's date.
     */
    public static FileNote getFileNoteFromEvent(Event event) {
        FileNote note = new FileNote();
        note.id = event.getId();
        note.comment = event.getComment();
        note.createdDate = event.getUt();
        note.creator = event.getCreator();
        note.version = event.getVersion();
        note.resources = event.getResources();
        return note;
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public User getCreator() {
        return creator;
    }

    public Long getVersion() {
        return version;
    }

    public ArrayList<MessageResource> getResources() {
        return resources;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileNote && id != null && id.equals(((FileNote) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
