// Stand-in for the Datadog SDK 1.x com.datadog.android.rum.RumMonitor (records nothing).
package com.datadog.android.rum;

public class RumMonitor {

    public static class Builder {
        public RumMonitor build() {
            return new RumMonitor();
        }
    }
}
