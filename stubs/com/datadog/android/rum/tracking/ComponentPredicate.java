// Stand-in for the Datadog SDK 1.x com.datadog.android.rum.tracking.ComponentPredicate.
package com.datadog.android.rum.tracking;

public interface ComponentPredicate<T> {
    boolean accept(T component);

    String getViewName(T component);
}
