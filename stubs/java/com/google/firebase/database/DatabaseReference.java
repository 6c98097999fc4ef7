// Stand-in for the Firebase Realtime Database's DatabaseReference (com.google.firebase.database, not
// served here): part of the small in-process replacement (see FirebaseDatabase); a '/'-separated
// path in its tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseReference {

    private static long sLastPushTime;
    private static int sPushCount;

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, segments(new ArrayList<>(mPath), path));
    }

    /** A reference to a new child with a fresh unique key; keys made later sort after it. */
    public DatabaseReference push() {
        return child(newPushKey());
    }

    /** The last segment of the path; null for the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** Stores the value here; null removes it, a Map becomes a subtree. */
    public void setValue(Object value) {
        mDatabase.write(mPath, value);
    }

    /** Answers once, on the main looper, with what the tree holds here now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getKey(), mDatabase.read(mPath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static List<String> segments(List<String> into, String path) {
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                into.add(segment);
            }
        }
        return into;
    }

    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now <= sLastPushTime) {
            sPushCount++;
        } else {
            sLastPushTime = now;
            sPushCount = 0;
        }
        // A dash, 13 digits of milliseconds and a 6-digit counter, unlike Firebase's 20-character
        // push ids with a random tail; both sort by creation.
        return String.format(Locale.ROOT, "-%013d%06d", sLastPushTime, sPushCount);
    }
}
