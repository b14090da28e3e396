package com.ralnozo.bondle.common.events;

import com.ralnozo.bondle.model.Task;

/**
 * Asks the tasks tab to open the notes of a task. The push service knows only the task id, so the
 * task carried here holds just that id; the receiver swaps in the loaded task with the same id.
 */
public class TaskCommentEvent {
    private Task task;

    public void setTaskId(String taskId) {
        task = new Task();
        task.setId(taskId);
    }

    public Task getTask() {
        return task;
    }
}
