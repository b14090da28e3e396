/*
 * Sets up the app's remote logging and monitoring through Datadog. init first installs the legacy
 * logger adapter, which forwards every message to getLogger(). It then configures RUM view
 * tracking for all activities and fragments, initializes the SDK with tracking consent granted,
 * and registers the global tracer and RUM monitor. Finally it builds the Datadog logger and
 * attaches language, app version and device attributes. getLogger returns null until init has
 * finished, so init must run before anything logs through it.
 */
package com.ralnozo.bondle.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.datadog.android.Datadog;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.log.Logger;
import com.datadog.android.privacy.TrackingConsent;
import com.datadog.android.rum.GlobalRum;
import com.datadog.android.rum.RumMonitor;
import com.datadog.android.rum.tracking.ComponentPredicate;
import com.datadog.android.rum.tracking.MixedViewTrackingStrategy;
import com.datadog.android.tracing.AndroidTracer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.opentracing.util.GlobalTracer;

import java.util.Arrays;
import java.util.List;

public class LoggerHelper {

    /**
     * Set only by initializeLogger. It stays null until init has completed.
     */
    private static com.datadog.android.log.Logger logger;
    public static void init(Context activity) {
        // This runs before the Datadog logger exists. Any message forwarded through the adapter
        // before the end of init would find getLogger() returning null.
        LegacyLogger.init();
        final List<String> hosts = Arrays.asList(
            "https://api-dev.app.example/",
            "https://api.app.example/");

        Configuration.Builder configBuilder = new Configuration.Builder(
            true,
            true,
            true,
            true
        ).useViewTrackingStrategy(
            new MixedViewTrackingStrategy(
                true,
                new ComponentPredicate<Activity>() {
                    @Override
                    public String getViewName(Activity component) {
                        return component.getClass().getSimpleName();
                    }

                    @Override
                    public boolean accept(Activity component) {
                        return true; // accept all activities
                    }
                },
                new ComponentPredicate<Fragment>() {
                    @Override
                    public String getViewName(Fragment component) {
                        return component.getClass().getSimpleName();
                    }

                    @Override
                    public boolean accept(Fragment component) {
                        return true; // accept all fragments
                    }
                }
        )).trackInteractions(
        ).sampleRumSessions(75.0f
        ).setFirstPartyHosts(hosts
        ).trackLongTasks(250L
        );
        Credentials credentials = new Credentials(
            "YOUR_DATADOG_CLIENT_TOKEN",
            "prod",
            "",
            "YOUR_DATADOG_RUM_APPLICATION_ID",
            "bondle android"
        );

        Datadog.initialize(
            activity,
            credentials,
            configBuilder.build(),
            TrackingConsent.GRANTED);

        // registerIfAbsent keeps whatever tracer or monitor is already registered, so calling init
        // a second time does not replace them.
        GlobalTracer.registerIfAbsent(new AndroidTracer.Builder().build());
        GlobalRum.registerIfAbsent(new RumMonitor.Builder().build());

        initializeLogger(activity);

    }


    private static void initializeLogger(Context context) {
        // Logcat output is turned off, so messages from this logger go only to Datadog, with
        // network info and the active trace attached.
        logger =
            new Logger.Builder()
                .setLogcatLogsEnabled(false)
                .setNetworkInfoEnabled(true)
                .setBundleWithTraceEnabled(true)
                .setLoggerName("Bondle Android")
                .build();

        JsonObject device = new JsonObject();
        JsonArray supportedAbis = new JsonArray();

        // A Throwable from any Build field stops the filling early. Whatever was added up to that
        // point is still attached below.
        try {
            device.addProperty("api", Build.VERSION.SDK_INT);
            device.addProperty("brand", Build.BRAND);
            device.addProperty("manufacturer", Build.MANUFACTURER);
            device.addProperty("model", Build.MODEL);
            for (String abi : Build.SUPPORTED_ABIS) {
                supportedAbis.add(abi);
            }
        } catch (Throwable ignore) {
            // continue no matter what.
        }

        logger.addAttribute("language", Utils.getLanguageString(context));
        logger.addAttribute("version_code", 426);
        logger.addAttribute("version_name", "2.6.1");
        logger.addAttribute("device", device);
        logger.addAttribute("supported_abis", supportedAbis);


    }

    public static com.datadog.android.log.Logger getLogger() {
        return logger;
    }


}
