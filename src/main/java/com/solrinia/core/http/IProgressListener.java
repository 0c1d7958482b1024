/*
 * Receives running byte counts, plus the caller's tag, while a body is copied.
 */
package com.solrinia.core.http;

public interface IProgressListener {

    /**
     * Called on the transferring thread, not the main thread.
     */
    void onProgress(long completeSize, long totalSize, Object tag);
}
