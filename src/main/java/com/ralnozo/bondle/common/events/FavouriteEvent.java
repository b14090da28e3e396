/*
 * Immutable carrier for a pin change: the conversation id and whether it is now pinned, both fixed
 * at construction and only read afterwards.
 */
package com.ralnozo.bondle.common.events;

/**
 * Posted after a conversation was pinned or unpinned.
 */
public class FavouriteEvent {
    private final String id;
    private final boolean favourite;

    public FavouriteEvent(String id, boolean favourite) {
        this.id = id;
        this.favourite = favourite;
    }

    public String getId() {
        return id;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
