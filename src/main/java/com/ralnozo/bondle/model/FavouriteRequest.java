/*
 * Request body that applies one favorite value to every listed conversation id at once; favorite
 * is false unless set.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class FavouriteRequest {
    private List<String> conversationIds;
    private boolean favorite;

    public void setConversationIds(List<String> conversationIds) {
        this.conversationIds = conversationIds;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
