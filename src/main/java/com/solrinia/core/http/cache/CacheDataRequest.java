/*
 * Holds one result with the elapsedRealtime it arrived at. requestData answers from it while it is
 * fresh; otherwise it issues a newly generated request, whose 200 answer replaces the cached value
 * before the listener is called. The fields are not synchronized, in line with the main-thread use
 * stated below.
 */
package com.solrinia.core.http.cache;

import android.os.SystemClock;

import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

/**
 * Keeps the last successful (200) result of one request for a while. Callers that ask while the
 * request runs are merged into it by RequestManager, as the generated requests are equal.
 * Used on the main thread.
 */
public class CacheDataRequest<T> {

    public interface IRequestGenerater {
        IRequest generateRequest();
    }

    private final Type mTypeOfT;

    private final IRequestGenerater mGenerater;

    /**
     * Freshness window in ms, measured from when the answer arrived.
     */
    private final long mDuration;

    private T mData;

    private long mDataTime;

    public CacheDataRequest(Type typeOfT, IRequestGenerater generater, long duration) {
        mTypeOfT = typeOfT;
        mGenerater = generater;
        mDuration = duration;
    }

    /**
     * A result younger than the duration is given at once with status 200; otherwise the request
     * runs and the listener gets its answer.
     */
    public void requestData(final RequestListener<T> listener, Object tag) {
        // A null result is never served from the cache. For example, with duration 30000 and a
        // result stored at 5000, a call at 34999 is answered at once, while one at 35000 requests
        // again.
        if (mData != null && SystemClock.elapsedRealtime() - mDataTime < mDuration) {
            listener.onResponse(HttpStatus.SC_OK, mData, tag);
            return;
        }
        mGenerater.generateRequest().execute(mTypeOfT, tag, new RequestListener<T>() {

            @Override
            public void onResponse(int statusCode, T value, Object tag) {
                // A failed status keeps the earlier, stale value, which is not served until a
                // later 200 refreshes it.
                if (statusCode == HttpStatus.SC_OK) {
                    mData = value;
                    mDataTime = SystemClock.elapsedRealtime();
                }
                listener.onResponse(statusCode, value, tag);
            }
        });
    }
}
