// Stand-in for the Datadog SDK 1.x com.datadog.android.Datadog: no upload anywhere, so initialising
// and setting the user do nothing.
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

import java.util.Map;

public class Datadog {
    public static void initialize(Context context, Credentials credentials, Configuration configuration, TrackingConsent consent) {
    }

    public static void setUserInfo() {
    }

    public static void setUserInfo(String id) {
    }

    public static void setUserInfo(String id, String name, String email, Map<String, ?> extraInfo) {
    }
}
