// Stand-in for the Firebase Realtime Database's DatabaseError (com.google.firebase.database, not
// served here): part of the small in-process replacement (see FirebaseDatabase), which never fails a
// read, so none is made but by whoever calls onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
