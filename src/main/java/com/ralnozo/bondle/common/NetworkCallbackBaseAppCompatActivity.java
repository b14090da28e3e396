/*
 * Abstract activity that asks subclasses to call reloadData in two cases. The first is when a
 * network with internet capability becomes available after the initial report. The second is when
 * the activity resumes after a pause longer than ten minutes. The network callback is registered
 * in onCreate and unregistered in onDestroy, and its reloads are posted to the main looper.
 */
package com.ralnozo.bondle.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class NetworkCallbackBaseAppCompatActivity extends BaseAppCompatActivity {
    /**
     * Cleared by the first onAvailable and never set again, so each later availability report
     * triggers a reload.
     */
    private boolean firstCallback = true;
    /**
     * -1 means no pause is recorded. onPause stores the wall-clock time, and onResume clears it
     * after checking.
     */
    private long pauseSystemTime = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNetworkListener();

    }


    void addNetworkListener() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .build(),
                networkCallback
        );
    }


    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override

        public void onAvailable(Network network) {

            // the first callback only reports the current network; skip it
            if (firstCallback) {
                firstCallback = false;

                return;

            }

            // Posted to the main looper so subclass implementations of reloadData run on the UI
            // thread rather than the callback's thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                reloadData();
            });
        }
    };

    public abstract void reloadData();

    @Override
    protected void onPause() {
        super.onPause();
        pauseSystemTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reload when the activity was paused for more than ten minutes
        if (pauseSystemTime != -1 && System.currentTimeMillis() - pauseSystemTime > 600000L) {
            reloadData();
        }
        // Reset so a later resume without a new pause cannot reuse the old timestamp.
        pauseSystemTime = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unregisters the same callback instance registered in onCreate, so no reload reaches a
        // destroyed activity.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
