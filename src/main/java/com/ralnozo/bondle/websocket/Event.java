package com.ralnozo.bondle.websocket;

import com.ralnozo.bondle.model.MessageResource;
import com.ralnozo.bondle.model.User;

import java.util.ArrayList;

/**
 * One change inside a WSPayload. id is the message the change concerns; for the file_comment
 * subtypes it is the note's id, and comment, ut, creator, version and resources carry the note.
 */
public class Event {
    String id;
    String subtype;
    String topicId;
    String fileId;
    String comment;
    /**
     * Epoch milliseconds.
     */
    long ut;
    User creator;
    Long version;
    ArrayList<MessageResource> resources;

    public String getId() {
        return id;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getComment() {
        return comment;
    }

    public long getUt() {
        return ut;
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
}
