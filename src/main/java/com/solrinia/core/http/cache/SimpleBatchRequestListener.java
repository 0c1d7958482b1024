/*
 * A BatchRequestListener with an empty callback, for callers that must pass a listener.
 */
package com.solrinia.core.http.cache;

/**
 * A BatchRequestListener that ignores everything; override what you need.
 */
public class SimpleBatchRequestListener<T> implements BatchRequestListener<T> {

    @Override
    public void onSingleDataArrived(int statusCode, T value, Object tag) {
    }
}
