package com.solrinia.core.http.cache;

public interface BatchRequestListener<T> {

    /**
     * The answer for one key: the HTTP status (200 for a cached value) and the value.
     */
    void onSingleDataArrived(int statusCode, T value, Object tag);
}
