// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.managers.LockManager: holds the AppLock while enabled.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager<T extends AppLockActivity> {
    private static final LockManager<?> INSTANCE = new LockManager<>();
    private AppLock appLock;

    public static LockManager getInstance() {
        return INSTANCE;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        appLock = new AppLock(context.getApplicationContext(), activityClass);
    }

    public void disableAppLock() {
        appLock = null;
    }

    /** Null while the lock is disabled. */
    public AppLock getAppLock() {
        return appLock;
    }
}
