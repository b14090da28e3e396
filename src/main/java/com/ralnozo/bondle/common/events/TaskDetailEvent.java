package com.ralnozo.bondle.common.events;

import com.ralnozo.bondle.model.Task;

/**
 * Asks the tasks tab to open the detail screen of a task.
 */
public class TaskDetailEvent {
    private final Task task;

    public TaskDetailEvent(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
