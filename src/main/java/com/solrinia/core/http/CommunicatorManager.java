/*
 * A lazily created singleton that builds one CommunicatorBase from the application context on
 * first request and hands that same one to every caller.
 */
package com.solrinia.core.http;

import com.solrinia.core.BaseInfoManager;

/**
 * Owns the communicator (and so the HttpClient) that all requests share.
 */
public class CommunicatorManager {

    private static CommunicatorManager sInstance;

    private ICommunicator mDefaultCommunicator;

    public static synchronized CommunicatorManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommunicatorManager();
        }
        return sInstance;
    }

    private CommunicatorManager() {
    }

    /**
     * Synchronized so that two threads asking at once can't build two communicators. The first
     * call needs BaseInfoManager.init to have run.
     */
    public synchronized ICommunicator getDefaultCommunicator() {
        if (mDefaultCommunicator == null) {
            mDefaultCommunicator = new CommunicatorBase(BaseInfoManager.getInstance().getContext());
        }
        return mDefaultCommunicator;
    }
}
