// Stand-in for the Datadog SDK 1.x com.datadog.android.rum.tracking.ViewTrackingStrategy.
package com.datadog.android.rum.tracking;

public interface ViewTrackingStrategy {
}
