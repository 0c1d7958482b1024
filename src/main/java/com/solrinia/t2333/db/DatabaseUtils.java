/*
 * Runs database work on a dedicated Handler thread from ThreadPoolManager. handleDatabase queues
 * work and returns at once. handleDatabaseSync blocks the calling thread until the posted task has
 * run and then returns the task's result.
 */
package com.solrinia.t2333.db;

import android.os.Handler;

import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.entity.IntKeyEntry;

public class DatabaseUtils {

	public static <T> T handleDatabaseSync(Handler dbHandler,
			final IDatabaseTask dbTask) {
		// Serves both as the lock shared by the two threads and as the holder of the task's
		// result.
		final IntKeyEntry<T> keyEntry = new IntKeyEntry<T>(0, null);
		// The caller holds this monitor before posting, and wait releases it. The handler thread
		// therefore cannot reach notify until the caller is already waiting, so the wake-up is not
		// lost. Calling this on the dbHandler's own thread blocks forever, because the posted task
		// can never run.
		synchronized (keyEntry) {
			dbHandler.post(new Runnable() {

				@Override
				public void run() {
					synchronized (keyEntry) {
						try {
							T t = dbTask.handleDatabase();
							// Stores the result under key 200. Only the value is read back.
							keyEntry.setValuePair(200, t);
						} finally {
							// Runs even if the task throws, so the waiting caller is always woken.
							keyEntry.notify();
						}
					}
				}
			});
			try {
				keyEntry.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// If the wait was interrupted before the task finished, or the task threw, this returns null.
			return keyEntry.getValue();
		}
	}

	public static <T> T handleDatabaseSync(final IDatabaseTask dbTask) {
		return handleDatabaseSync(ThreadPoolManager.getDatabaseHandler(),
				dbTask);
	}

	/**
	 * Fire-and-forget: returns before the runnable runs and gives no result back.
	 */
	public static void handleDatabase(Runnable runnable) {
		ThreadPoolManager.getDatabaseHandler().post(runnable);
	}

}
