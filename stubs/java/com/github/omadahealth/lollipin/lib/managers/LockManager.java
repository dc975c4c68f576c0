// Stand-in for Lollipin's LockManager: keeps which screen is the app's PIN lock screen.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {

    private static LockManager instance;

    private Context context;
    private Class<? extends AppLockActivity> appLockClass;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Lollipin shows this screen when one of its PinActivity screens comes back after a while; this app has no
     * such screen, so it only takes effect where the screen is started itself.
     */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        this.context = context.getApplicationContext();
        this.appLockClass = activityClass;
    }
}
