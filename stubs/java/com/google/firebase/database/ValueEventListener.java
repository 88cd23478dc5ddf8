// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database, not
// served by Maven Central), answered by the in-memory FirebaseDatabase stand-in.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
