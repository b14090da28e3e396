/*
 * Generic wrapper around one list of content items, read only.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class Page<T> {
    private List<T> content;

    public List<T> getContent() {
        return content;
    }
}
