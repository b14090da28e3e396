// Stand-in for the Intercom support-chat SDK (its served AAR needs flexbox, which is not served): it keeps the
// registered user and attributes in memory and talks to no server.
package io.intercom.android.sdk;

import android.app.Application;
import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static Intercom client;
    private Registration registration;
    private String userHash;
    private UserAttributes attributes;

    public static void initialize(Application app, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void updateUser(UserAttributes attributes) {
        this.attributes = attributes;
    }
}
