/*
 * Keeps a STOMP connection over a WebSocket open while the service runs, and turns each message on
 * the user's notification topic into a WebSocketEvent posted on the default EventBus. Each
 * onStartCommand reads the current id token and builds a new client, replacing the previous one. A
 * network callback and a 30-second retry after a close both go through reconnect, which does
 * nothing while BondleApp.isSocketConnected is true or the device is offline. That app-wide flag
 * is set on the OPENED lifecycle event and cleared on ERROR and CLOSED.
 * BondleFirebaseMessagingService also reads it to decide whether to start this service.
 */
package com.ralnozo.bondle.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

/**
 * The Subscriber callbacks only log, and onError also serves as the process-wide RxJava error
 * handler installed in onCreate.
 */
public class WebSocketService extends Service implements Subscriber<WebSocketService> {

    private StompClient mStompClient;
    private Gson gson;
    private Disposable disposable;
    /**
     * Set at registration to whether a network is connected, so that the onAvailable fired then
     * for it does not trigger a reconnect, while the first network to arrive on a device that was
     * offline does.
     */
    private boolean firstCallback = true;

    /**
     * Apart from the skipped first call, each network arrival calls reconnect, which returns early
     * if the socket is still flagged connected or no network is online.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // the callback fired right after registration for a connected network, skip it
            if(firstCallback) {
                firstCallback = false;
            } else {
                reconnect();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Installs onError as the global RxJava error handler, so errors RxJava cannot deliver to
        // a subscriber are logged; being global, it replaces any handler set earlier in the
        // process.
        RxJavaPlugins.setErrorHandler(WebSocketService.this::onError);
        addNetworkListener();
    }

    void addNetworkListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        // The flag has to be set before registering, because the callback for an already connected
        // network can fire as soon as registration happens.
        firstCallback = Utils.isOnline(getApplicationContext());
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The token is read on every start, so a later start connects with the current
        // credentials; a failure in startStompClient is only logged.
        String token = BondleCredentialsManager.getCredentials(getApplicationContext()).getIdToken();
        gson = new Gson();
        try {
            startStompClient(token);
        } catch (Exception e) {
            Logger.e(e, "Failed to start STOMP client.");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects only a client that reports itself connected; nulling the field afterwards
        // makes any pending 30-second retry from the CLOSED branch skip reconnect.
        if(mStompClient != null && mStompClient.isConnected()) {
            mStompClient.disconnect();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unregisters the same callback instance registered in addNetworkListener, so network
        // changes no longer call reconnect.
        connectivityManager.unregisterNetworkCallback(networkCallback);

        mStompClient = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, and returning null refuses any bind.
        return null;
    }

    private void startStompClient(String token) {
        // Closes the client of an earlier start or connection before it is replaced.
        if (mStompClient != null) {
            mStompClient.disconnect();
        }
        // Drops the previous lifecycle subscription so events from the replaced client no longer
        // reach the switch below.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        Logger.d( "startStompClient");
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, RetrofitServiceFactory.at("wss://api.messaging.example/gs-bondle-websocket"));
        // The single Authorization header is sent with the CONNECT frame and again with the topic
        // subscription made on OPENED.
        List<StompHeader> headers = Collections.singletonList(new StompHeader("Authorization", token));
        mStompClient.connect(headers);
        mStompClient.withClientHeartbeat(30000).withServerHeartbeat(30000);
        disposable = mStompClient.lifecycle().subscribe(lifecycleEvent -> {
            switch (lifecycleEvent.getType()) {
                case OPENED:
                    Logger.d("Stomp connection opened");
                    BondleApp.isSocketConnected = true;
                    // A new topic subscription is made on each OPENED, so every successful
                    // reconnect subscribes again; each payload goes to handlePayload.
                    mStompClient.topic("/user/topic/notification", headers).subscribe(topicMessage -> {
                                handlePayload(topicMessage.getPayload());
                            },
                            throwable -> {
                                Logger.e(throwable, "Subscription Error");
                            }
                    );
                    break;
                case ERROR:
                    Logger.e("Stomp client error " + lifecycleEvent.getException());
                    BondleApp.isSocketConnected = false;
                    // ERROR schedules no retry itself; only the CLOSED branch does.
                    mStompClient.disconnect();
                    break;
                case CLOSED:
                    Logger.d("Stomp connection closed");
                    BondleApp.isSocketConnected = false;
                    // Retries 30000 ms later on the main thread. The null check skips the retry
                    // after onDestroy, and reconnect skips it if another start has opened the
                    // socket meanwhile or the device is offline.
                    new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> {
                        if (mStompClient != null) {
                            reconnect();
                        }
                    }, 30000);
                    break;
            }
        }, throwable -> {
            Logger.e("Subscription Error: " + throwable.getMessage());
        });
    }

    /**
     * Synchronized on the service, so the network callback and the main-thread retry cannot
     * rebuild the client at the same time. When it returns early because the device is offline,
     * nothing is rescheduled, and the next onAvailable or start has to bring the socket back.
     */
    synchronized void reconnect() {
        if(BondleApp.isSocketConnected) {
            Logger.d( "socket already connected");
            return;
        }
        if (!Utils.isOnline(getApplicationContext())) {
            Logger.d( "no network available");
            return;
        }
        Logger.d( "reconnecting socket");
        String token = BondleCredentialsManager.getCredentials(getApplicationContext()).getIdToken();
        try {
            startStompClient(token);
        } catch (Exception e) {
            Logger.e(e, "Failed to start STOMP client.");
        }
    }

    private void handlePayload(String payload) {
        WebSocketEvent event;
        try {
            // A payload the WebSocketEvent constructor rejects by throwing still yields an event,
            // built with the no-argument constructor, so subscribers hear of every message even
            // when it cannot be parsed.
            event = new WebSocketEvent(payload);
        } catch (Exception e) {
            event = new WebSocketEvent();
        }
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        Logger.d( "Stomp client subscribed");
    }

    @Override
    public void onNext(WebSocketService response) {

    }

    @Override
    public void onError(Throwable t) {
        Logger.e( "Subscription Error: " + t.getMessage());
    }

    @Override
    public void onComplete() {
        Logger.d( "Stomp client completed subscribtion");
    }
}
