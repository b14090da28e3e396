// Stand-in for Auth0 Lock's com.auth0.android.lock.AuthenticationCallback: turns the AUTHENTICATION
// event's extras into Credentials.
package com.auth0.android.lock;

import android.content.Intent;

import com.auth0.android.result.Credentials;

import java.util.Date;

public abstract class AuthenticationCallback implements LockCallback {
    static final String ID_TOKEN = "com.auth0.android.lock.extra.IdToken";
    static final String ACCESS_TOKEN = "com.auth0.android.lock.extra.AccessToken";
    static final String TOKEN_TYPE = "com.auth0.android.lock.extra.TokenType";
    static final String REFRESH_TOKEN = "com.auth0.android.lock.extra.RefreshToken";
    static final String EXPIRES_AT = "com.auth0.android.lock.extra.ExpiresAt";
    static final String SCOPE = "com.auth0.android.lock.extra.Scope";

    public abstract void onAuthentication(Credentials credentials);

    public abstract void onCanceled();

    @Override
    public void onEvent(int event, Intent data) {
        if (event == LockEvent.CANCELED) {
            onCanceled();
        } else if (event == LockEvent.AUTHENTICATION) {
            onAuthentication(new Credentials(data.getStringExtra(ID_TOKEN), data.getStringExtra(ACCESS_TOKEN),
                    data.getStringExtra(TOKEN_TYPE), data.getStringExtra(REFRESH_TOKEN),
                    (Date) data.getSerializableExtra(EXPIRES_AT), data.getStringExtra(SCOPE)));
        }
    }
}
