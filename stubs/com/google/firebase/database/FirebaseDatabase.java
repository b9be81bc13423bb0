// Stand-in for Firebase Realtime Database (a Google server that can't be had here): one in-memory
// JSON-like tree per process, shared by every getInstance(), loaded at first use from
// stubs/firebase-database-seed.json (the data an administrator puts in: prices).
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new TreeMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.root.putAll(seed());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    /** A copy of the value at path, or null. */
    synchronized Object read(List<String> path) {
        return copy(walk(root, path));
    }

    /** The keys of a path such as "users/uid". */
    static List<String> keys(String path) {
        // Empty segments are dropped and no character is refused; Firebase throws on ".", "#",
        // "$", "[" or "]".
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /** The node that path leads to from node, or null. */
    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Stores value at path; null removes it, and parents left empty go with it. */
    synchronized void write(List<String> path, Object value) {
        write(root, path, 0, normalize(value));
    }

    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> node, List<String> path, int i, Object value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value == null) node.remove(key);
            else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        write((Map<String, Object>) child, path, i + 1, value);
        if (((Map<?, ?>) child).isEmpty()) node.remove(key);
    }

    /** Whole numbers are kept as Long, as Firebase does; maps become trees. */
    private static Object normalize(Object value) {
        if (value instanceof Number && !(value instanceof Long)) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<String, Object> tree = toTree((Map<?, ?>) value);
            return tree.isEmpty() ? null : tree;
        }
        // Other objects, lists included, are stored as given; Firebase turns lists and bean
        // objects into child nodes.
        return value;
    }

    private static Map<String, Object> toTree(Map<?, ?> map) {
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = normalize(e.getValue());
            if (v != null) tree.put(String.valueOf(e.getKey()), v);
        }
        return tree;
    }

    private static Object copy(Object node) {
        return node instanceof Map ? toTree((Map<?, ?>) node) : node;
    }

    private static Map<String, Object> seed() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database-seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return toTree(fromJson(new JSONObject(out.toString(StandardCharsets.UTF_8.name()))));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the database seed", e);
        }
    }

    private static Map<String, Object> fromJson(JSONObject json) throws JSONException {
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = json.get(key);
            map.put(key, v instanceof JSONObject ? fromJson((JSONObject) v) : v);
        }
        return map;
    }
}
