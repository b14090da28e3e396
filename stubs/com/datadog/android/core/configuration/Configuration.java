// Stand-in for the Datadog SDK 1.x com.datadog.android.core.configuration.Configuration (settings have no effect).
package com.datadog.android.core.configuration;

import com.datadog.android.rum.tracking.ViewTrackingStrategy;

import java.util.List;

/**
 * Every Builder setting is ignored here and build returns an empty Configuration, whereas
 * Datadog's builder keeps them.
 */
public class Configuration {

    public static class Builder {
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
        }

        public Builder useViewTrackingStrategy(ViewTrackingStrategy strategy) {
            return this;
        }

        public Builder trackInteractions() {
            return this;
        }

        public Builder sampleRumSessions(float samplingRate) {
            return this;
        }

        public Builder setFirstPartyHosts(List<String> hosts) {
            return this;
        }

        public Builder trackLongTasks(long thresholdMs) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
