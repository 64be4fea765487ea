/* Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path into the in-memory tree. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase db;
    final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Keys are not checked for . # $ [ ], unlike Firebase, which throws on them.
     */
    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        for (String segment : childPath.split("/")) if (!segment.isEmpty()) p.add(segment);
        return new DatabaseReference(db, List.copyOf(p));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        db.write(path, value);
    }

    public void removeValue() {
        setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }
}
