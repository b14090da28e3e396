/*
 * Gathers changes for one task: id, title, description, assignee, step, priority, due date and its
 * time zone, each set through a setter. Unlike Task, which keeps dueDate as epoch milliseconds,
 * this request holds it as a String, so the caller passes it already as text. Fields that are
 * never set stay null.
 */
package com.ralnozo.bondle.model;

public class UpdateTaskRequest {
    private String id;
    private String title;
    private String description;
    private String assignedUserId;
    private String stepId;
    private Priority priority;
    private String dueDate;
    private String dueDateTimeZone;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAssignedUserId(String assignedUserId) {
        this.assignedUserId = assignedUserId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueDateTimeZone(String dueDateTimeZone) {
        this.dueDateTimeZone = dueDateTimeZone;
    }
}
