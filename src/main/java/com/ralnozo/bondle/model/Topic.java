package com.ralnozo.bondle.model;

/**
 * Natural order is by sequence, lowest first. The sequence also picks the topic's colour.
 */
public class Topic implements Comparable<Topic> {
    private String id;
    private String name;
    private int sequence;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int compareTo(Topic o) {
        return Integer.compare(sequence, o.sequence);
    }
}
