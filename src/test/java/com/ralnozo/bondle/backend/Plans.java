package com.ralnozo.bondle.backend;

import java.util.ArrayList;
import java.util.List;

/** Test code only: gives users and conversations plans, and users a custom e-mail domain, in the in-process store. */
public final class Plans {
    private Plans() {}

    public static void setPlan(String email, String planName, String... features) {
        Store store = Main.store();
        synchronized (store) {
            Store.User u = store.user(email);
            u.subscriptionPlan.planName = planName;
            u.subscriptionPlan.features = new ArrayList<>(List.of(features));
        }
    }

    /** Puts a conversation on a pro plan with these features (e.g. "annotation"). */
    public static void setConversationPlan(String conversationId, String features) {
        Store store = Main.store();
        synchronized (store) { store.conv(conversationId).features = features; }
    }

    /** Gives a user the custom e-mail domain of an organisation that has one. */
    public static void setB2eDomain(String email, String domain) {
        Store store = Main.store();
        synchronized (store) { store.user(email).b2eDomain = domain; }
    }
}
