package com.ralnozo.bondle.security;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.LocaleHelper;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;

/**
 * This class extends {@link AppLockActivity}
 * to reuse the lock layout with the app's own pin view,
 * see {@link #getContentView()}.
 */
public class BondlePinActivity extends AppLockActivity {

    /**
     * Called after each failed attempt. After more than two failed
     * attempts a message about resetting the pin is shown.
     *
     * @param attempts The number of failed attempts
     */
    @Override
    public void onPinFailure(int attempts) {
        // The first two failures show nothing. From the third onward, every failure shows the
        // reset message.
        if (attempts > 2) {
            Toast.makeText(this, R.string.reset_pin_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPinSuccess(int attempts) {
    }

    /**
     * This method can used to set your own pin view layout.
     *
     * @return The view id of your own pin layout xml
     */
    @Override
    public int getContentView() {
        return R.layout.bondle_activity_pin_code;
    }

    @Override
    public void showForgotDialog() {
        //this application doesn't have a reset handling option
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language before the lock screen inflates its layout. If LocaleHelper
        // returns null, the unmodified context is used.
        Context context = LocaleHelper.setLocaleFromPref(newBase);
        if(context != null) {
            super.attachBaseContext(context);
        }
        else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each time the lock screen is created, the app checks whether its token needs refreshing.
        super.onCreate(savedInstanceState);
        ((BondleApp) getApplication()).refreshTokenIfRequired();
    }


}
