/*
 * Pairs a raw RequestListener with the tag it must be called back with, so several callers waiting
 * on one request each get their own tag.
 */
package com.solrinia.core.http;

/**
 * A listener with the tag it is to be called with; RequestManager keeps these for waiting
 * callers.
 */
class ListenerWrapper {

    private final RequestListener mListener;

    private final Object mTag;

    ListenerWrapper(RequestListener listener, Object tag) {
        mListener = listener;
        mTag = tag;
    }

    /**
     * The same listener object and an equal tag.
     */
    boolean isEq(RequestListener listener, Object tag) {
        // The listener is compared by identity and the tag by equals. Two null tags match, so the
        // same listener with a null tag gives true.
        return mListener == listener && (mTag == null ? tag == null : mTag.equals(tag));
    }

    /**
     * Unchecked because the raw listener is handed an untyped Object value.
     */
    @SuppressWarnings("unchecked")
    void onResponse(int statusCode, Object value) {
        if (mListener != null) {
            mListener.onResponse(statusCode, value, mTag);
        }
    }
}
