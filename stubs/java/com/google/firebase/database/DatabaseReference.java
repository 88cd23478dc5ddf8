// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served by Maven Central): a location in the in-memory FirebaseDatabase stand-in.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = Collections.unmodifiableList(path);
    }

    /** pathString may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                path.add(key);
            }
        }
        return new DatabaseReference(mDatabase, path);
    }

    /**
     * Stores value here, replacing whatever was below this location. Objects are stored through
     * their public getters and public fields; null removes the location.
     */
    public void setValue(Object value) {
        mDatabase.write(mPath, ValueMapper.toStored(value));
    }

    /**
     * The listener is answered with the current value if this location holds one, and again after
     * every later write at, above or below this location. It stays registered for the life of the
     * process.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener);
        return listener;
    }

    /** The listener is no longer answered, wherever it was registered. */
    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(listener);
    }
}
