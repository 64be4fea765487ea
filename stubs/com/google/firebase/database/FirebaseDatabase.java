/* Stand-in for Firebase Realtime Database (not served here): a small in-memory tree, one per process. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private record Watch(DatabaseReference ref, ValueEventListener listener) {}

    // A leaf (String, Long, Double, Boolean), a TreeMap of children, or null. Never changed in
    // place: each write builds new maps along its path, so snapshots can share the old ones.
    private Object root;
    private final List<Watch> watches = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    synchronized void write(List<String> path, Object value) {
        Object old = root;
        root = put(root, path, 0, convert(value));
        for (Watch w : watches) {
            Object now = get(root, w.ref().path);
            if (!Objects.equals(get(old, w.ref().path), now)) deliver(w.ref(), w.listener(), now);
        }
    }

    synchronized void listen(DatabaseReference ref, ValueEventListener listener, boolean keep) {
        if (keep) watches.add(new Watch(ref, listener));
        deliver(ref, listener, get(root, ref.path));
    }

    synchronized void unlisten(DatabaseReference ref, ValueEventListener listener) {
        watches.removeIf(w -> w.ref().path.equals(ref.path) && w.listener() == listener);
    }

    private static void deliver(DatabaseReference ref, ValueEventListener listener, Object value) {
        DataSnapshot snapshot = new DataSnapshot(ref, value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map<?, ?> m ? m.get(key) : null;
        return node;
    }

    // Returns a copy of node with value at path; parents left empty disappear.
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // Numbers become Long or Double, maps become trees without null or empty children.
    private static Object convert(Object value) {
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number n) return n.longValue();
        if (value instanceof Map<?, ?> m) {
            TreeMap<String, Object> map = new TreeMap<>();
            m.forEach((k, v) -> { Object c = convert(v); if (c != null) map.put(String.valueOf(k), c); });
            return map.isEmpty() ? null : map;
        }
        // Lists and other objects are stored as they are, while the real client turns them into
        // child nodes.
        return value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map<?, ?> m)) return value;
        Map<String, Object> map = new TreeMap<>();
        m.forEach((k, v) -> map.put((String) k, copy(v)));
        return map;
    }
}
