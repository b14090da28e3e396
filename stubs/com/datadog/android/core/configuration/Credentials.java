// Stand-in for the Datadog SDK 1.x com.datadog.android.core.configuration.Credentials (unused: nothing is uploaded).
package com.datadog.android.core.configuration;

public class Credentials {
    public Credentials(String clientToken, String envName, String variant, String rumApplicationId, String serviceName) {
    }
}
