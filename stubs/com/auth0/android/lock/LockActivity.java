// Stand-in for Auth0 Lock's com.auth0.android.lock.LockActivity: a plain e-mail and password screen
// that logs in, or signs up and then logs in, through the auth0 SDK's AuthenticationAPIClient
// (database connection, non-OIDC) and hands the Credentials to the Lock's callback.
package com.auth0.android.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.request.AuthenticationRequest;
import com.auth0.android.result.Credentials;

public class LockActivity extends Activity {
    private static final String CONNECTION = "Username-Password-Authentication";
    private static final String STATE_SIGN_UP = "signUp";

    private Lock lock;
    private boolean signUp;
    private EditText email;
    private EditText password;
    private TextView error;
    private Button submit;
    private TextView toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub reads its settings from the static Lock.current, so a screen opened after the
        // Lock is destroyed finishes at once; the library's Lock passes its options in the
        // intent's extras instead.
        lock = Lock.current;
        if (lock == null) {
            finish();
            return;
        }
        signUp = savedInstanceState == null ? lock.signUpFirst : savedInstanceState.getBoolean(STATE_SIGN_UP);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        error = new TextView(this);
        error.setTextColor(Color.RED);
        submit = new Button(this);
        submit.setOnClickListener(v -> submit());
        toggle = new TextView(this);
        toggle.setPadding(0, pad / 2, 0, pad / 2);
        toggle.setOnClickListener(v -> {
            signUp = !signUp;
            showMode();
        });
        TextView links = new TextView(this);
        links.setText(Html.fromHtml("<a href=\"" + lock.termsUrl + "\">Terms of service</a> &middot; <a href=\""
                + lock.privacyUrl + "\">Privacy policy</a>", Html.FROM_HTML_MODE_LEGACY));
        links.setMovementMethod(LinkMovementMethod.getInstance());
        form.addView(email);
        form.addView(password);
        form.addView(error);
        form.addView(submit);
        form.addView(toggle);
        form.addView(links);
        setContentView(form);
        showMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SIGN_UP, signUp);
    }

    private void showMode() {
        submit.setText(signUp ? "Sign up" : "Log in");
        toggle.setText(signUp ? "Already have an account? Log in" : "No account yet? Sign up");
        error.setText("");
    }

    private void submit() {
        String address = email.getText().toString().trim();
        String secret = password.getText().toString();
        AuthenticationAPIClient client = new AuthenticationAPIClient(lock.account);
        AuthenticationRequest request = signUp ? client.signUp(address, secret, CONNECTION) : client.login(address, secret, CONNECTION);
        submit.setEnabled(false);
        error.setText("");
        request.addAuthenticationParameters(lock.authenticationParameters)
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        runOnUiThread(() -> {
                            Intent data = new Intent()
                                    .putExtra(AuthenticationCallback.ID_TOKEN, credentials.getIdToken())
                                    .putExtra(AuthenticationCallback.ACCESS_TOKEN, credentials.getAccessToken())
                                    .putExtra(AuthenticationCallback.TOKEN_TYPE, credentials.getType())
                                    .putExtra(AuthenticationCallback.REFRESH_TOKEN, credentials.getRefreshToken())
                                    .putExtra(AuthenticationCallback.EXPIRES_AT, credentials.getExpiresAt())
                                    .putExtra(AuthenticationCallback.SCOPE, credentials.getScope());
                            deliver(LockCallback.LockEvent.AUTHENTICATION, data);
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(AuthenticationException e) {
                        runOnUiThread(() -> {
                            error.setText(e.getDescription());
                            submit.setEnabled(true);
                        });
                    }
                });
    }

    /** Back closes the screen only when the Lock is closable, and reports CANCELED. */
    @Override
    public void onBackPressed() {
        if (lock.closable) {
            deliver(LockCallback.LockEvent.CANCELED, new Intent());
            super.onBackPressed();
        }
    }

    /**
     * The event goes straight to the callback, and only while this Lock is still current; the
     * library sends results as a local broadcast that the Lock's receiver passes on until
     * onDestroy unregisters it.
     */
    private void deliver(int event, Intent data) {
        if (Lock.current == lock) {
            lock.callback.onEvent(event, data);
        }
    }
}
