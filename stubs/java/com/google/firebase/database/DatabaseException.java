// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database, not
// served by Maven Central): thrown by the in-memory stand-in when a value cannot be stored or
// cannot be read back as the class asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
