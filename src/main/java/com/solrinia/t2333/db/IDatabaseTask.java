/*
 * Callback with a single method whose result type T is chosen at each call.
 */
package com.solrinia.t2333.db;

public interface IDatabaseTask {
	public <T> T handleDatabase();
}
