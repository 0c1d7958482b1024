/*
 * Callback through which an asynchronous request delivers its status, parsed value and the
 * caller's tag.
 */
package com.solrinia.core.http;

public interface RequestListener<T> {

    /**
     * Called on the main thread. statusCode is the HTTP status or a negative
     * CommunicatorBase.STATUS_CODE_*; tag is the one passed to execute.
     */
    void onResponse(int statusCode, T value, Object tag);
}
