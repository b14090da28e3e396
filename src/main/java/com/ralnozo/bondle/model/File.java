/*
 * Holds one file or folder entry: its id, name, extension, parent id, revision, size, MIME type,
 * last modifier and list of revisions, plus folder and archive flags. Only id, name and the folder
 * flag have setters, and everything else is read through getters. revision and lastModifiedDate
 * are boxed and may be null, while size reads 0 when unset.
 */
package com.ralnozo.bondle.model;

import java.util.List;

/**
 * A file or folder in a conversation or in My Drive. Dates are epoch milliseconds.
 */
public class File {
    private String id;
    private String name;
    private boolean folder;
    private boolean archive;
    private String extension;
    private String parentId;
    private Integer revision;
    private Long lastModifiedDate;
    private long size;
    /**
     * The MIME type.
     */
    private String type;
    private User modifier;
    /**
     * Revision history of the file; null when the list was never set.
     */
    private List<FileRevision> fileRevisions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isArchive() {
        return archive;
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

    public Long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public User getModifier() {
        return modifier;
    }

    public List<FileRevision> getFileRevisions() {
        return fileRevisions;
    }

    /**
     * One revision record: a boxed revision number and a primitive createdDate that reads 0 when
     * unset.
     */
    public static class FileRevision {
        private Integer revision;
        private long createdDate;

        public Integer getRevision() {
            return revision;
        }

        public long getCreatedDate() {
            return createdDate;
        }
    }
}
