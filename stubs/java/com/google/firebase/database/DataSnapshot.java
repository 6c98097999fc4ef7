// Stand-in for the Firebase Realtime Database's DataSnapshot (com.google.firebase.database, not
// served here): part of the small in-process replacement (see FirebaseDatabase); a copy of a node of
// the tree as it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    /** Null, a String, Boolean, Long, Double or Map<String, Object>. */
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mValue != null;
    }

    public Object getValue() {
        return mValue;
    }

    /** The value cast to the type (whole numbers are Long). */
    public <T> T getValue(Class<T> valueType) {
        // Only casts, so asking for Integer or a bean class throws ClassCastException here;
        // Firebase converts the value into the class.
        return valueType.cast(mValue);
    }

    public DataSnapshot child(String path) {
        Object node = mValue;
        String key = mKey;
        for (String segment : DatabaseReference.segments(new ArrayList<String>(), path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            key = segment;
        }
        return new DataSnapshot(key, node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mValue).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }
}
