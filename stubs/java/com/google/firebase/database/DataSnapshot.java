// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served
// by Maven Central): a copy of the value at one location of the in-memory FirebaseDatabase
// stand-in, taken when a listener is answered.
package com.google.firebase.database;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    /**
     * The stored value as valueType: a String, number or Boolean class, Map or Object, or a class
     * with a no-argument constructor whose public setters or public fields take the stored
     * children. Returns null when the location holds nothing.
     */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromStored(mValue, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }
}
