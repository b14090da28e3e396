// Stand-in for Auth0 Lock's com.auth0.android.lock.Lock: the settings of the sign-in screen
// (LockActivity) and the callback it reports to. The most recently built Lock not yet destroyed is
// the one the screen uses.
package com.auth0.android.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.auth0.android.Auth0;

import java.util.HashMap;
import java.util.Map;

public class Lock {
    static Lock current;

    final Auth0 account;
    final LockCallback callback;
    final Map<String, Object> authenticationParameters;
    final boolean signUpFirst;
    final boolean closable;
    final String termsUrl;
    final String privacyUrl;

    private Lock(Builder builder) {
        account = builder.account;
        callback = builder.callback;
        authenticationParameters = builder.authenticationParameters;
        signUpFirst = builder.initialScreen == 1;
        closable = builder.closable;
        termsUrl = builder.termsUrl;
        privacyUrl = builder.privacyUrl;
    }

    public static Builder newBuilder(Auth0 account, LockCallback callback) {
        return new Builder(account, callback);
    }

    public Intent newIntent(Activity activity) {
        return new Intent(activity, LockActivity.class);
    }

    /** After this the callback hears nothing more. */
    public void onDestroy(Context context) {
        if (current == this) {
            current = null;
        }
    }

    public static class Builder {
        private final Auth0 account;
        private final LockCallback callback;
        private final Map<String, Object> authenticationParameters = new HashMap<>();
        private int initialScreen;
        private boolean closable;
        private String termsUrl;
        private String privacyUrl;

        private Builder(Auth0 account, LockCallback callback) {
            this.account = account;
            this.callback = callback;
        }

        public Builder withAuthenticationParameters(Map<String, String> parameters) {
            authenticationParameters.putAll(parameters);
            return this;
        }

        public Builder setTermsURL(String url) {
            termsUrl = url;
            return this;
        }

        public Builder setPrivacyURL(String url) {
            privacyUrl = url;
            return this;
        }

        /** 0 opens on log-in, 1 on sign-up. */
        public Builder initialScreen(int screen) {
            initialScreen = screen;
            return this;
        }

        /** The scheme served web sign-in, which this screen does not offer. */
        public Builder withScheme(String scheme) {
            return this;
        }

        /** The screen always asks for an e-mail address, which the sign-up needs. */
        public Builder withUsernameStyle(int style) {
            return this;
        }

        public Builder closable(boolean closable) {
            this.closable = closable;
            return this;
        }

        /** Sign-up always logs in afterwards (the app passes true). */
        public Builder loginAfterSignUp(boolean login) {
            return this;
        }

        public Lock build(Activity activity) {
            current = new Lock(this);
            return current;
        }
    }
}
