// Stand-in for the Datadog SDK 1.x com.datadog.android.privacy.TrackingConsent.
package com.datadog.android.privacy;

public enum TrackingConsent { GRANTED }
