package com.ralnozo.bondle.utils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LegacyLogger {

    private static AndroidLogAdapter androidLogAdapter;

    /**
     * Forwards every orhanobut Logger call to the Datadog logger held by LoggerHelper.
     */
    public static void init() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)  // Whether to show thread info or not
            .methodCount(2)         // How many method lines to show
            .methodOffset(5)        // Hides internal method calls up to offset
            .tag("BONDLE_LOGGER")   // Global tag for every log
            .build();
        androidLogAdapter = new AndroidLogAdapter(formatStrategy);

        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public void log(int priority, String tag, String message) {
                // A null tag becomes empty, and the tag is joined to the message with no
                // separator. LoggerHelper.init calls this before it builds that logger, so nothing
                // should log through Logger until init returns.
                LoggerHelper.getLogger().log(priority, (tag == null ? "" : tag) + message);
            }

            @Override
            public boolean isLoggable(int priority, String tag) {
                // No priority or tag is filtered out here.
                return true;
            }
        });
    }

}
