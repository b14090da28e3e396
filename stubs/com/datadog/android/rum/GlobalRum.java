// Stand-in for the Datadog SDK 1.x com.datadog.android.rum.GlobalRum: keeps the first monitor registered.
package com.datadog.android.rum;

public class GlobalRum {
    private static RumMonitor monitor;

    public static synchronized boolean registerIfAbsent(RumMonitor rumMonitor) {
        if (monitor != null) {
            return false;
        }
        monitor = rumMonitor;
        return true;
    }
}
