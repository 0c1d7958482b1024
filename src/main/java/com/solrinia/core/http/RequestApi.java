/*
 * A RequestBase that only chooses its thread pool. Both constructors pass straight to RequestBase,
 * and the one-argument form leaves the method to it.
 */
package com.solrinia.core.http;

import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.helper.ServerThreadPool;

/**
 * An API request, run on the default thread pool.
 */
public class RequestApi extends RequestBase {

    public RequestApi(HttpMethod method, String hostURL) {
        super(method, hostURL);
    }

    public RequestApi(String hostURL) {
        super(hostURL);
    }

    @Override
    protected ServerThreadPool getServerThreadPool() {
        return ThreadPoolManager.getDefaultThreadPool();
    }
}
