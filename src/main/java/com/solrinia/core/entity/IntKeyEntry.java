/*
 * A small generic holder that pairs an int key with a value, both replaceable in one call.
 */
package com.solrinia.core.entity;

/**
 * A mutable (int, value) pair, e.g. an HTTP status and the body.
 */
public class IntKeyEntry<V> {

    private int mKey;

    private V mValue;

    public IntKeyEntry(int key, V value) {
        mKey = key;
        mValue = value;
    }

    public int getKey() {
        return mKey;
    }

    public V getValue() {
        return mValue;
    }

    /**
     * Replaces both fields together, so one entry can be reused for the next result.
     */
    public void setValuePair(int key, V value) {
        mKey = key;
        mValue = value;
    }
}
