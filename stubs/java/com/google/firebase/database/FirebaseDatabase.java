// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), which
// Maven Central does not serve. It is a small local database held in memory: values written
// through DatabaseReference.setValue are kept as a tree, and value listeners are answered from
// them. There is no server, so nothing is shared with other devices and nothing survives the
// process. Reads and writes may come from any thread; listeners are answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    /** The whole tree: each node is a Map of child keys, a leaf is a String, Long, Double or Boolean. */
    private final Map<String, Object> mRoot = new LinkedHashMap<>();
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Stores value (already converted by ValueMapper) at path, or removes the node when it is null. */
    void write(List<String> path, Object value) {
        List<Registration> toAnswer = new ArrayList<>();
        synchronized (this) {
            if (path.isEmpty()) {
                mRoot.clear();
                if (value instanceof Map) {
                    putAll(mRoot, value);
                }
            } else {
                writeBelow(mRoot, path, 0, value);
            }
            for (Registration registration : mRegistrations) {
                if (related(registration.path, path)) {
                    toAnswer.add(registration);
                }
            }
        }
        for (Registration registration : toAnswer) {
            answer(registration, false);
        }
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        synchronized (this) {
            mRegistrations.add(registration);
        }
        // A location that has never been written holds nothing to answer with yet.
        answer(registration, true);
    }

    synchronized void removeListener(ValueEventListener listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            if (mRegistrations.get(i).listener == listener) {
                mRegistrations.remove(i);
            }
        }
    }

    /** Reads the value at path as an independent copy, or null when nothing is stored there. */
    synchronized Object read(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        if (node == mRoot && mRoot.isEmpty()) {
            return null;
        }
        return ValueMapper.copy(node);
    }

    private void answer(final Registration registration, boolean onlyIfPresent) {
        final Object value = read(registration.path);
        if (onlyIfPresent && value == null) {
            return;
        }
        final String key = registration.path.isEmpty() ? null
                : registration.path.get(registration.path.size() - 1);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                registration.listener.onDataChange(new DataSnapshot(key, value));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void writeBelow(Map<String, Object> node, List<String> path, int index, Object value) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = new LinkedHashMap<String, Object>();
            node.put(key, child);
        }
        Map<String, Object> childMap = (Map<String, Object>) child;
        writeBelow(childMap, path, index + 1, value);
        if (childMap.isEmpty()) {
            node.remove(key);
        }
    }

    @SuppressWarnings("unchecked")
    private static void putAll(Map<String, Object> target, Object map) {
        target.putAll((Map<String, Object>) map);
    }

    /** A write changes what a listener sees when one path lies on the other's way. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
