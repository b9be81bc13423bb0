// Stand-in for Firebase Realtime Database's DatabaseReference: a path in FirebaseDatabase's tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(path, pathString));
    }

    /**
     * Task already complete here, unlike Firebase, which waits for the server.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        // Keys are written one by one, not atomically as in Firebase.
        for (Map.Entry<String, Object> e : update.entrySet()) {
            database.write(append(path, e.getKey()), e.getValue());
        }
        return Tasks.forResult(null);
    }

    /** The listener gets the data as it is when it is delivered, on the main thread, after this returns. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onDataChange(new DataSnapshot(key, database.read(path))));
    }

    private static List<String> append(List<String> path, String pathString) {
        List<String> result = new ArrayList<>(path);
        result.addAll(FirebaseDatabase.keys(pathString));
        return result;
    }
}
