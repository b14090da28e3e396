/*
 * Request body carrying a task id and its new status as a string, both set through setters after
 * construction.
 */
package com.ralnozo.bondle.model;

public class ChangeTaskStatusRequest {
    private String taskId;
    private String taskStatus;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
