package com.solrinia.core.http;

import com.solrinia.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of in-flight requests, so identical requests run once and every listener
 * gets the result.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    private static RequestManager sInstance;

    // <请求， 需要接收返回的监听者>
    private Map<IRequest, List<ListenerWrapper>> mWaitListenerMap = new HashMap<IRequest, List<ListenerWrapper>>();

    // <请求， 监听者>
    private Map<IRequest, ListenerWrapper> mExecutingRequestMap = new HashMap<IRequest, ListenerWrapper>();

    /**
     * Returns true when an equal request is already executing, in which case the caller must not
     * run it; the listener is queued unless it matches the executing request's own listener and
     * tag. Otherwise registers the request as executing and returns false. Check and register are
     * one step, so two equal requests made at once do not both run.
     */
    public synchronized <T> boolean checkSameExecutingRequest(IRequest request, RequestListener<T> listener, Object tag) {
        IRequest executingRequest = querySameExecutingRequest(request);
        LogUtils.d(TAG, "checkSameExecutingRequest executingRequest: " + executingRequest);
        if (executingRequest != null) {
            ListenerWrapper listenerWrapper = mExecutingRequestMap.get(executingRequest);
            if (listenerWrapper == null || !listenerWrapper.isEq(listener, tag)) {
                addWaitListener(executingRequest, listener, tag);
            }
            return true;
        } else {
            addExecutingRequest(request, listener, tag);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> void notifyWaitListener(IRequest request, int statusCode, T t) {
        List<ListenerWrapper> requestListenerWrapperList;
        // The request and its waiting listeners leave both maps in one step before any listener
        // runs, so an equal request made from a callback or meanwhile runs anew.
        synchronized (this) {
            requestListenerWrapperList = mWaitListenerMap.remove(request);
            removeExecutingRequest(request);
        }
        LogUtils.d(TAG, "notifyWaitListener url: %s, wait listener size: %d", request.toString(),
                requestListenerWrapperList != null ? requestListenerWrapperList.size() : 0);
        if (requestListenerWrapperList != null) {
            for (ListenerWrapper requestListenerWrapper : requestListenerWrapperList) {
                requestListenerWrapper.onResponse(statusCode, t);
            }
        }
    }

    private void removeExecutingRequest(IRequest request) {
        synchronized (mExecutingRequestMap) {
            mExecutingRequestMap.remove(request);
        }
    }

    public void addExecutingRequest(IRequest request, RequestListener listener, Object tag) {
        synchronized (mExecutingRequestMap) {
            mExecutingRequestMap.put(request, new ListenerWrapper(listener, tag));
        }
    }

    private <T> void addWaitListener(IRequest request, RequestListener<T> listener, Object tag) {
        synchronized (mWaitListenerMap) {
            List<ListenerWrapper> requestListenerWrapperList = mWaitListenerMap.get(request);
            if (requestListenerWrapperList == null) {
                requestListenerWrapperList = new ArrayList<ListenerWrapper>();
                mWaitListenerMap.put(request, requestListenerWrapperList);
            } else {
                for (ListenerWrapper wrapper : requestListenerWrapperList) {
                    // The same listener and tag pair is queued only once.
                    if (wrapper.isEq(listener, tag)) {
                        return;
                    }
                }
            }
            requestListenerWrapperList.add(new ListenerWrapper(listener, tag));
        }
    }

    /**
     * Linear scan using equals(), so a RequestBase comparator decides what counts as the same
     * request.
     */
    public IRequest querySameExecutingRequest(IRequest request) {
        synchronized (mExecutingRequestMap) {
            if (!mExecutingRequestMap.isEmpty()) {
                for (IRequest executingRequest : mExecutingRequestMap.keySet()) {
                    if (executingRequest.equals(request)) {
                        return executingRequest;
                    }
                }
            }
            return null;
        }
    }

    public static RequestManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestManager();
                }
            }
        }
        return sInstance;
    }

    private RequestManager() {
    }
}
