package com.ralnozo.bondle.model;

import java.util.List;

/**
 * A dummy milestone holds the tasks of no milestone. Dates are epoch milliseconds or null.
 */
public class Milestone {
    private String id;
    private String name;
    private Integer sequence;
    private Boolean dummy;
    private Long startDate;
    private Long endDate;
    private List<Task> tasks;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getSequence() {
        return sequence;
    }

    public Boolean getDummy() {
        return dummy;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
