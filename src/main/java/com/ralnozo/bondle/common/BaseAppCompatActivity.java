/*
 * Base activity built on the PIN-lock activity. Each creation clears the app badge and starts the
 * WebSocket service unless the app flag or a running-service check shows it is already live. It
 * also fetches user details when none are cached. Each resume refreshes the token off the main
 * thread, and the base context is wrapped with the saved locale.
 */
package com.ralnozo.bondle.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.service.WebSocketService;
import com.ralnozo.bondle.utils.LocaleHelper;
import com.ralnozo.bondle.utils.LoggerHelper;
import com.ralnozo.bondle.utils.Utils;
import com.github.omadahealth.lollipin.lib.PinCompatActivity;

public class BaseAppCompatActivity extends PinCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BondleApp) getApplication()).removeBadge();


        // Both checks must report "not running" before the service is started. A start failure is
        // logged, and creation continues.
        if (!BondleApp.isSocketConnected && !Utils.isWebSocketServiceRunning(getApplicationContext())) {

            try {
                Intent unreadMessageService = new Intent(getBaseContext(), WebSocketService.class);
                startService(unreadMessageService);
            } catch (Exception e) {
                LoggerHelper.getLogger().e("start service", e.fillInStackTrace());
            }
        }


        if (BondleApp.USER == null) {
            ((BondleApp) getApplication()).syncUserDetails();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on AsyncTask's background executor so the token refresh does not hold up onResume
        // on the main thread.
        AsyncTask.execute(() -> ((BondleApp) getApplication()).refreshTokenIfRequired());
    }

    @Override
    protected void attachBaseContext(Context context) {
        Context localeContext = LocaleHelper.setLocaleFromPref(context);
        // Uses the unmodified context when the locale helper returns null.
        if (localeContext != null) {
            super.attachBaseContext(localeContext);
        } else {
            super.attachBaseContext(context);
        }
    }
}
