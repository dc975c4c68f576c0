// Stand-in for firebase-database's DatabaseReference: a node read with GET <database url>/<path>.json, the answer given to the listener on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseReference {

    private final String databaseUrl;
    private final String path;

    DatabaseReference(String databaseUrl, String path) {
        this.databaseUrl = databaseUrl;
        this.path = path;
    }

    /**
     * Reads the node once, off the main thread, and hands the value (or the error) to the listener on the main
     * thread. Later changes of the node are not followed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(databaseUrl + "/" + path + ".json").openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
                    }
                    JsonElement value;
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        value = new JsonParser().parse(reader);
                    }
                    DataSnapshot snapshot = new DataSnapshot(value);
                    mainHandler.post(() -> listener.onDataChange(snapshot));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                // The error carries no code or message telling what failed, unlike the library's.
                mainHandler.post(() -> listener.onCancelled(new DatabaseError()));
            }
        }).start();
        return listener;
    }
}
