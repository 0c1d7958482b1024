/*
 * Base for Runnables that do their work off the main thread and then deliver the result on it.
 */
package com.solrinia.core;

import com.solrinia.core.utils.UIUtils;

/**
 * A task for a worker thread (e.g. the database handler) that hands its result back to the main
 * thread through runOnUI.
 */
public abstract class LocalRunnable implements Runnable {

    /**
     * Runs r now when already on the main thread, otherwise posts it there.
     */
    protected void runOnUI(Runnable r) {
        if (UIUtils.isUIThread()) {
            r.run();
        } else {
            // Posting queues r behind whatever the main thread is already handling, so it runs
            // later, not before this call returns.
            BaseInfoManager.getInstance().getMainHandler().post(r);
        }
    }
}
