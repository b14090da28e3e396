// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.PinCompatActivity (androidx-based):
// reports resume and pause to the enabled AppLock, which opens the lock screen after the timeout.
package com.github.omadahealth.lollipin.lib;

import androidx.appcompat.app.AppCompatActivity;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

public class PinCompatActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null) {
            appLock.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null) {
            appLock.onActivityPaused(this);
        }
        super.onPause();
    }
}
