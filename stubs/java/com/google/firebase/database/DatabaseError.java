// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served
// by Maven Central). The in-memory FirebaseDatabase stand-in has no server and no access rules,
// so it never cancels a listener and never makes one of these.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
