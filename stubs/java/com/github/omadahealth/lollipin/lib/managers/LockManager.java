// Stand-in for Lollipin's LockManager: where the app turns its PIN lock screen on.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {

    private static LockManager instance;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Lollipin shows this screen when one of its PinActivity screens comes back after a while; this app has no
     * such screen, so the lock screen only shows where the app starts it itself, and nothing is kept here.
     */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
    }
}
