/*
 * Hands out three lazily created executors. Each is built on first request under the class lock,
 * so every caller shares one instance of each. There is a four-thread pool for general requests, a
 * two-thread pool for transfers and a single-thread Handler for database work.
 */
package com.solrinia.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.solrinia.core.helper.ServerThreadPool;

/**
 * The shared worker pools and the database thread, each created on first use.
 */
public class ThreadPoolManager {

    private static final int DEFAULT_POOL_SIZE = 4;

    private static final int BITMAP_POOL_SIZE = 2;

    private static ServerThreadPool sDefaultThreadPool;

    private static ServerThreadPool sBitmapRequestThreadPool;

    private static Handler sDatabaseHandler;

    public static synchronized ServerThreadPool getDefaultThreadPool() {
        if (sDefaultThreadPool == null) {
            sDefaultThreadPool = new ServerThreadPool(DEFAULT_POOL_SIZE);
        }
        return sDefaultThreadPool;
    }

    /**
     * For uploads and downloads, so large transfers don't hold up ordinary requests.
     */
    public static synchronized ServerThreadPool getBitmapRequestThreadPool() {
        if (sBitmapRequestThreadPool == null) {
            sBitmapRequestThreadPool = new ServerThreadPool(BITMAP_POOL_SIZE);
        }
        return sBitmapRequestThreadPool;
    }

    /**
     * One HandlerThread runs all database work, one task at a time.
     */
    public static synchronized Handler getDatabaseHandler() {
        if (sDatabaseHandler == null) {
            // The thread must be started before getLooper is called, since getLooper waits until
            // the looper exists.
            HandlerThread thread = new HandlerThread("database");
            thread.start();
            // Work posted here runs in posting order, one task at a time, so database work sent
            // through it never overlaps.
            sDatabaseHandler = new Handler(thread.getLooper());
        }
        return sDatabaseHandler;
    }
}
