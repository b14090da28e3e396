/*
 * Request body pairing a task id with the note text to add to that task.
 */
package com.ralnozo.bondle.model;

public class AddTaskNoteRequest {
    private String taskId;
    private String comment;

    public AddTaskNoteRequest(String taskId, String comment) {
        this.taskId = taskId;
        this.comment = comment;
    }
}
