// Stand-in for the Datadog SDK 1.x com.datadog.android.rum.tracking.MixedViewTrackingStrategy (tracks nothing).
package com.datadog.android.rum.tracking;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class MixedViewTrackingStrategy implements ViewTrackingStrategy {
    public MixedViewTrackingStrategy(boolean trackExtras, ComponentPredicate<Activity> activities,
            ComponentPredicate<Fragment> fragments) {
    }
}
