/*
 * Pairs a task id with a file id; both are set through setters and have no getters.
 */
package com.ralnozo.bondle.model;

public class LinkDocumentToTaskRequest {
    private String taskId;
    private String fileId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
