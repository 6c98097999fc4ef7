// Stand-in for the Firebase Realtime Database's ValueEventListener (com.google.firebase.database, not
// served here): part of the small in-process replacement (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
