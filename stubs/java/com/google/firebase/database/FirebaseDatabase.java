// Stand-in for the Firebase Realtime Database (com.google.firebase.database, not served here): a
// small working replacement, an in-process tree that keeps what is written and answers reads from
// what it holds. It is seeded once, when first used, from the JSON file that the system property
// "euromaster.firebase" names (unset or unreadable: an empty tree).
package com.google.firebase.database;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static final String SEED_PROPERTY = "euromaster.firebase";

    /** Children in the database's order: index-like keys first, by number, then the others by text. */
    private static final Comparator<String> sKeyOrder = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aIndex = a.matches("0|[1-9][0-9]{0,8}");
            boolean bIndex = b.matches("0|[1-9][0-9]{0,8}");
            if (aIndex && bIndex) {
                return Long.compare(Long.parseLong(a), Long.parseLong(b));
            }
            if (aIndex != bIndex) {
                return aIndex ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase sInstance;

    /** The whole tree: null (empty), a leaf (String, Boolean, Long, Double) or a map of children. */
    private Object mRoot;

    private FirebaseDatabase(Object root) {
        mRoot = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase(readSeed());
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.segments(new ArrayList<String>(), path));
    }

    synchronized void write(List<String> path, Object value) {
        mRoot = put(mRoot, path, 0, normalise(value));
    }

    /** A copy of the node at the path (null when there is none), so later writes leave it alone. */
    synchronized Object read(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Sets the value under node at path[index..]; returns the node's new value, null when empty. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(sKeyOrder);
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * The value as the tree holds it: maps become subtrees (null entries and empty maps dropped),
     * whole numbers Long, other numbers Double.
     */
    private static Object normalise(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
                return number.longValue();
            }
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(sKeyOrder);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalise(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Lists and Java beans throw here, unlike Firebase, which stores both.
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }

    /** A deep copy; maps are LinkedHashMaps (so also HashMaps) in the tree's order. */
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        // Arrays always come back as maps here; Firebase gives a List for a node whose keys are
        // mostly array indices.
        return map;
    }

    private static Object readSeed() {
        String path = System.getProperty(SEED_PROPERTY);
        if (path == null) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return normalise(fromJson(new JSONObject(json)));
        } catch (Exception e) {
            Log.w(TAG, "No seed read from " + path + ": " + e);
            return null;
        }
    }

    /** JSON as maps and leaves; an array becomes a map keyed by index, as the database keeps one. */
    private static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), fromJson(array.opt(i)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
