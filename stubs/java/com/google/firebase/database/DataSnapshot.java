// Stand-in for firebase-database's DataSnapshot: a node's JSON value, its children and their values converted with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /**
     * The child at a relative path ("a" or "a/b"); a missing child has a null value.
     */
    public DataSnapshot child(String path) {
        JsonElement node = value;
        for (String key : path.split("/")) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return new DataSnapshot(node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Gson maps JSON keys to field names, so Firebase's getter, setter and annotation mapping
        // plays no part here.
        return new Gson().fromJson(value, valueType);
    }
}
