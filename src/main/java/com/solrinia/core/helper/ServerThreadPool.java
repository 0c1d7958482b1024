/*
 * A fixed-size executor whose add wraps every task in a catch-all, so failures are printed and the
 * worker threads keep serving the queue.
 */
package com.solrinia.core.helper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size pool of worker threads. A task that throws is logged and does not kill its thread.
 */
public class ServerThreadPool {

    private static final long KEEP_ALIVE_SECONDS = 60;

    private final ThreadPoolExecutor mExecutor;

    public ServerThreadPool(int poolSize) {
        // Core and maximum sizes are equal and the queue is unbounded, so at most poolSize tasks
        // run and the rest wait. For example, six tasks on a pool of 4 run four and queue two.
        mExecutor = new ThreadPoolExecutor(poolSize, poolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle threads, core ones included, end after 60 seconds and are started again by the next
        // task.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void add(final Runnable task) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
}
