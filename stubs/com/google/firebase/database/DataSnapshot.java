/* Stand-in for Firebase Realtime Database's DataSnapshot (not served here): an unchanging copy of the data at a path. */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value; // never changed: the tree replaces, rather than edits, its maps

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean, a Map for a node, or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) as(value, type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map<?, ?> m) m.forEach((k, v) -> children.add(new DataSnapshot(ref.child((String) k), v)));
        return children;
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, FirebaseDatabase.get(value, child.path.subList(ref.path.size(), child.path.size())));
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    private static Object as(Object value, Class<?> type) {
        if (value instanceof Number n) {
            // Out-of-range values wrap silently here, whereas Firebase throws instead of
            // truncating to int.
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        if (value instanceof Map<?, ?> m && type != Object.class && !Map.class.isAssignableFrom(type)) return fill(m, type);
        return FirebaseDatabase.copy(value);
    }

    // Builds a plain object through its no-arg constructor, then its setters or fields; unknown keys are skipped.
    private static Object fill(Map<?, ?> data, Class<?> type) {
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : data.entrySet()) {
                String key = (String) e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method method = Arrays.stream(type.getMethods())
                        .filter(m -> m.getName().equals(setter) && m.getParameterCount() == 1).findFirst().orElse(null);
                if (method != null) {
                    method.invoke(object, as(e.getValue(), method.getParameterTypes()[0]));
                    continue;
                }
                // Private fields get filled too, unlike Firebase, which fills only setters and
                // public fields.
                for (Field f : type.getDeclaredFields()) {
                    if (f.getName().equals(key)) {
                        f.setAccessible(true);
                        f.set(object, as(e.getValue(), f.getType()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // Throws RuntimeException here; Firebase throws DatabaseException for a class it
            // cannot convert.
            throw new RuntimeException("Cannot convert to " + type.getName(), e);
        }
    }
}
