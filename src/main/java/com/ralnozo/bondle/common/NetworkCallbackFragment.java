/*
 * Fragment counterpart of the network-callback activity. onCreate registers a callback for
 * networks with internet capability through the host activity's ConnectivityManager. The callback
 * skips the first availability report and posts later ones to the main looper as reloadData calls,
 * and onDestroy unregisters it. It keeps no pause timer, so only network availability triggers
 * reloads.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class NetworkCallbackFragment extends Fragment {
    /**
     * Cleared by the first onAvailable and never set again, so every later availability report
     * reloads.
     */
    private boolean firstCallback = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration uses getActivity(), which is available here because onCreate runs after the
        // fragment is attached.
        addNetworkListener();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unregisters the instance registered in onCreate, so no reload reaches a destroyed
        // fragment.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }


    void addNetworkListener() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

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

            // Posted to the main looper so reloadData runs on the UI thread rather than the
            // callback's thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                reloadData();
            });
        }
    };


    public abstract void reloadData();
}
