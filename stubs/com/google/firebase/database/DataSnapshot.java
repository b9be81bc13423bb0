// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the tree.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    /** The value: a String, Long, Double, Boolean, a Map of children, or null where nothing is stored. */
    @Nullable
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.keys(path);
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), FirebaseDatabase.walk(value, keys));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        // The keys sort as strings here, so "10" comes before "9"; Firebase sorts integer-like
        // keys numerically.
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
