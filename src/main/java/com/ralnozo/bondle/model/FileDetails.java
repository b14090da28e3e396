/*
 * Read-only details of one file: id, name, extension, parent id, revision, last change time, note
 * count, archive flag and creator. There are no setters. lastModifiedDate and noOfNotes are
 * primitives that read 0 when unset, while revision is boxed and may be null.
 */
package com.ralnozo.bondle.model;

public class FileDetails {
    private String id;
    private String name;
    private String extension;
    private String parentId;
    private Integer revision;
    private long lastModifiedDate;
    private int noOfNotes;
    private boolean archive;
    private User creator;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getParentId() {
        return parentId;
    }

    public Integer getRevision() {
        return revision;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public int getNoOfNotes() {
        return noOfNotes;
    }

    public boolean isArchive() {
        return archive;
    }

    public User getCreator() {
        return creator;
    }
}
