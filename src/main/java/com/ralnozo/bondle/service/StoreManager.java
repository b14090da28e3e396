/*
 * Holds the open and closed conversation lists in one lazily created instance, which other code
 * reads and replaces through its getters and setters.
 */
package com.ralnozo.bondle.service;

import android.content.Context;

import com.ralnozo.bondle.model.Conversation;

import java.util.List;

import javax.inject.Inject;

/**
 * Singleton holding the open and closed conversations.
 */
public class StoreManager {

    private ConversationService conversationService;

    /**
     * Null until a setter runs; the getters return the stored list itself, so every reader sees
     * changes made through it.
     */
    private List<Conversation> mOpenConversations;
    private List<Conversation> mClosedConversations;

    @Inject
    Context context;

    private static StoreManager sInstance;

    private StoreManager() {
        // Fetched once; a later resetServices does not refresh this field.
        conversationService = RetrofitServiceFactory.getConversationService();
    }


    public static StoreManager getInstance() {
        if(sInstance == null)
            sInstance = new StoreManager();

        return sInstance;
    }

    public List<Conversation> getmOpenConversations() {
        return mOpenConversations;
    }

    public void setmOpenConversations(List<Conversation> mOpenConversations) {
        this.mOpenConversations = mOpenConversations;
    }

    public List<Conversation> getmClosedConversations() {
        return mClosedConversations;
    }

    public void setmClosedConversations(List<Conversation> mClosedConversations) {
        this.mClosedConversations = mClosedConversations;
    }


}
