// Stand-in for Auth0 Lock's com.auth0.android.lock.utils.LockException.
package com.auth0.android.lock.utils;

public class LockException extends Exception {
    public LockException(String message) {
        super(message);
    }
}
