/*
 * A link paired with its label, with getters and no setters.
 */
package com.ralnozo.bondle.model;

public class MessageResource {
    private String link;
    private String label;

    public String getLink() {
        return link;
    }

    public String getLabel() {
        return label;
    }
}
