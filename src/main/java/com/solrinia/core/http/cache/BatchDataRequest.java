/*
 * Serves values by key from an in-memory LRU map and runs a per-key request on a miss or after
 * expiry. requestData asks getData first, and getData removes an expired entry. Otherwise the
 * generated request runs, and a 200 answer is stored by putData stamped with elapsedRealtime, so
 * age counts from arrival. Every map access is synchronized on the instance. snapshotData only
 * iterates, so it copies live entries without changing their access order.
 */
package com.solrinia.core.http.cache;

import android.os.SystemClock;

import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * A cache of values by key (e.g. users by id): at most maxCount, least recently used dropped
 * first, each kept for interval ms. A miss runs the request generated for the key.
 */
public class BatchDataRequest<T> {

    /**
     * Builds the request fetched for one key; called on every miss.
     */
    public interface IRequestGenerater {
        IRequest generateRequest(String key);
    }

    /**
     * A value stamped with the elapsedRealtime at which it was stored, so expiry ignores
     * wall-clock changes.
     */
    private static class CacheEntry<T> {
        final T value;
        final long time;

        CacheEntry(T value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    private final Type mTypeOfT;

    private final IRequestGenerater mGenerater;

    /**
     * Lifetime of an entry in ms; an entry at least this old counts as expired.
     */
    private final long mInterval;

    private final LinkedHashMap<String, CacheEntry<T>> mCache;

    public BatchDataRequest(final int maxCount, Type typeOfT, IRequestGenerater generater, long interval) {
        mTypeOfT = typeOfT;
        mGenerater = generater;
        mInterval = interval;
        // The true flag turns on access order. get moves an entry to the end, so the eldest entry
        // is the least recently used.
        mCache = new LinkedHashMap<String, CacheEntry<T>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<T>> eldest) {
                // Checked after each put. For example, with maxCount 2, the sequence put a, put b,
                // get a, put c evicts b.
                return size() > maxCount;
            }
        };
    }

    /**
     * A cached value is given at once with status 200; otherwise the listener gets the request's
     * answer, which is cached on 200.
     */
    public void requestData(final String key, final BatchRequestListener<T> listener, Object tag) {
        // Also null when the key holds a stored null value, so such a key is fetched again.
        T value = getData(key);
        if (value != null) {
            listener.onSingleDataArrived(HttpStatus.SC_OK, value, tag);
            return;
        }
        // The callback receives the tag given to execute, so each caller gets its own tag back.
        mGenerater.generateRequest(key).execute(mTypeOfT, tag, new RequestListener<T>() {

            @Override
            public void onResponse(int statusCode, T value, Object tag) {
                // Only a 200 is stored. Other statuses still reach the listener but leave the map
                // as it was, so the next call requests again.
                if (statusCode == HttpStatus.SC_OK) {
                    putData(key, value);
                }
                listener.onSingleDataArrived(statusCode, value, tag);
            }
        });
    }

    /**
     * A copy of the values that have not expired.
     */
    public synchronized Map<String, T> snapshotData() {
        Map<String, T> snapshot = new HashMap<String, T>();
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<String, CacheEntry<T>> entry : mCache.entrySet()) {
            // The inverse of getData's expiry test. Expired entries are skipped here, not removed.
            if (now - entry.getValue().time < mInterval) {
                snapshot.put(entry.getKey(), entry.getValue().value);
            }
        }
        return snapshot;
    }

    public synchronized void putData(String key, T value) {
        // Replaces any entry for the key and restarts its age. Because the map is capped, this may
        // evict the least recently used entry.
        mCache.put(key, new CacheEntry<T>(value, SystemClock.elapsedRealtime()));
    }

    private synchronized T getData(String key) {
        CacheEntry<T> entry = mCache.get(key);
        if (entry == null) {
            return null;
        }
        // For example, with interval 60000 and a value stored at 10000, a call at 69999 returns
        // the value, while one at 70000 removes it and the key is fetched again.
        if (SystemClock.elapsedRealtime() - entry.time >= mInterval) {
            mCache.remove(key);
            return null;
        }
        return entry.value;
    }
}
