// Stand-in for the Datadog SDK 1.x com.datadog.android.log.Logger: writes to logcat under the logger's
// name. With no Datadog upload, logcat is its only output, so it writes there whatever
// setLogcatLogsEnabled says; attributes went only to the upload and are dropped.
package com.datadog.android.log;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public void e(String message) {
        Log.e(name, message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(name, message, throwable);
    }

    public void log(int priority, String message) {
        Log.println(priority, name, message);
    }

    public void addAttribute(String key, String value) {
    }

    public void addAttribute(String key, int value) {
    }

    public void addAttribute(String key, JsonObject value) {
    }

    public void addAttribute(String key, JsonArray value) {
    }

    public static class Builder {
        private String name = "Datadog";

        public Builder setLogcatLogsEnabled(boolean enabled) {
            return this;
        }

        public Builder setNetworkInfoEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithTraceEnabled(boolean enabled) {
            return this;
        }

        public Builder setLoggerName(String name) {
            this.name = name;
            return this;
        }

        public Logger build() {
            return new Logger(name);
        }
    }
}
