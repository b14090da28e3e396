// Stand-in for Auth0 Lock's com.auth0.android.lock.LockCallback: receives the sign-in screen's events.
package com.auth0.android.lock;

import android.content.Intent;

import com.auth0.android.lock.utils.LockException;

public interface LockCallback {

    /** Values of the event passed to onEvent. */
    interface LockEvent {
        int CANCELED = 0;
        int AUTHENTICATION = 1;
    }

    void onEvent(int event, Intent data);

    void onError(LockException error);
}
