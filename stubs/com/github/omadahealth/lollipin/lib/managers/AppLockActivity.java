// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.managers.AppLockActivity: the 4-digit PIN
// screen. Its layout comes from getContentView(); "type" 0 creates a PIN (then asks to confirm it),
// 1 checks it and removes it, 4 checks it to unlock. Success finishes with RESULT_OK.
package com.github.omadahealth.lollipin.lib.managers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.github.omadahealth.lollipin.lib.views.KeyboardView;
import com.github.omadahealth.lollipin.lib.views.PinCodeRoundView;
import com.ralnozo.bondle.R;

public abstract class AppLockActivity extends PinCompatActivity {
    public static final String EXTRA_TYPE = "type";
    /**
     * LolliPin lets subclasses override getPinLength, with 4 as the default; here the length is
     * fixed at 4.
     */
    private static final int PIN_LENGTH = 4;

    private final StringBuilder pin = new StringBuilder();
    private int type;
    private int attempts;
    private String firstPin;
    private PinCodeRoundView roundView;
    private TextView stepText;

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);

    public abstract void showForgotDialog();

    /** The layout holding the PIN views (pin_code_keyboard_view, pin_code_round_view, ...). */
    public abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        type = getIntent().getIntExtra(EXTRA_TYPE, AppLock.UNLOCK_PIN);
        roundView = findViewById(R.id.pin_code_round_view);
        stepText = findViewById(R.id.pin_code_step_textview);
        // The fingerprint views are always hidden, whereas LolliPin offers fingerprint unlock
        // where the device supports it.
        findViewById(R.id.pin_code_fingerprint_imageview).setVisibility(View.GONE);
        findViewById(R.id.pin_code_fingerprint_textview).setVisibility(View.GONE);
        View forgot = findViewById(R.id.pin_code_forgot_textview);
        AppLock appLock = LockManager.getInstance().getAppLock();
        forgot.setVisibility(appLock != null && appLock.shouldShowForgot() ? View.VISIBLE : View.GONE);
        forgot.setOnClickListener(v -> showForgotDialog());
        KeyboardView keyboard = findViewById(R.id.pin_code_keyboard_view);
        keyboard.setKeyboardButtonClickedListener(this::onKey);
        showStep();
    }

    private void showStep() {
        // The step prompts are fixed English text rather than string resources, so they are not
        // translated.
        stepText.setText(type == AppLock.ENABLE_PINLOCK ? "Create a PIN"
                : type == AppLock.CONFIRM_PIN ? "Confirm your PIN" : "Enter your PIN");
        pin.setLength(0);
        roundView.refresh(0);
    }

    /** A digit 0-9, or KeyboardView.DELETE. */
    private void onKey(int key) {
        if (key == KeyboardView.DELETE) {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            }
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(key);
        }
        roundView.refresh(pin.length());
        if (pin.length() == PIN_LENGTH) {
            onPinEntered(pin.toString());
        }
    }

    private void onPinEntered(String code) {
        switch (type) {
            case AppLock.ENABLE_PINLOCK:
                firstPin = code;
                type = AppLock.CONFIRM_PIN;
                showStep();
                break;
            case AppLock.CONFIRM_PIN:
                if (code.equals(firstPin)) {
                    AppLock.setPasscode(this, code);
                    succeed();
                } else {
                    type = AppLock.ENABLE_PINLOCK;
                    fail();
                }
                break;
            case AppLock.DISABLE_PINLOCK:
                if (AppLock.checkPasscode(this, code)) {
                    AppLock.setPasscode(this, null);
                    succeed();
                } else {
                    fail();
                }
                break;
            default:
                if (AppLock.checkPasscode(this, code)) {
                    succeed();
                } else {
                    fail();
                }
                break;
        }
    }

    private void succeed() {
        AppLock.setLastActiveMillis(this);
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null) {
            appLock.onUnlocked();
        }
        onPinSuccess(attempts);
        setResult(RESULT_OK);
        finish();
    }

    private void fail() {
        attempts++;
        onPinFailure(attempts);
        showStep();
    }

    /** Only the disable screen can be left with back; the create and unlock screens wait for a PIN. */
    @Override
    public void onBackPressed() {
        if (type == AppLock.DISABLE_PINLOCK) {
            super.onBackPressed();
        }
    }
}
