// Stand-in for Firebase Instance ID (com.google.firebase.iid, Google's push service, not served here):
// a plain stand-in that hands out a token it made and keeps.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /** Makes a random token the first time and returns the same one after. */
    public synchronized String getToken() {
        // Never null here, unlike Firebase before registration.
        if (mToken == null) {
            mToken = UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }

    /** Drops the kept token, so the next getToken makes a new one. */
    public synchronized void deleteInstanceId() {
        mToken = null;
    }
}
