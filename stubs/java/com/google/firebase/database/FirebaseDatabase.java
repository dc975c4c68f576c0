// Stand-in for firebase-database's FirebaseDatabase: the database at the url of the string resource "firebase_database_url", read over its REST form.
package com.google.firebase.database;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    /**
     * A new object on every call, while the library keeps one per app.
     */
    public static FirebaseDatabase getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        return new FirebaseDatabase(context.getString(id));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url, path);
    }
}
