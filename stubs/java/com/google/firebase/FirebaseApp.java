// Stand-in for firebase-common's FirebaseApp: holds the application context that the Firebase stand-ins read their settings and storage through.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Called by FirebaseInitProvider when the process starts (a Robolectric host calls it itself, since Robolectric
     * installs no content providers). A later call replaces the default app with one for the given context.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Every call replaces the default app and no options are read, unlike FirebaseApp, which
        // keeps the first default app.
        defaultApp = new FirebaseApp(applicationContext == null ? context : applicationContext);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
