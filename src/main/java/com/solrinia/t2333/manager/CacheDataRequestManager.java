/*
 * Builds one shared CacheDataRequest for the category list on first use and then hands out that
 * same instance. Its generator asks RequestClient for a new category-list request whenever the
 * cache calls it.
 */
package com.solrinia.t2333.manager;

import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.cache.CacheDataRequest;
import com.solrinia.t2333.bean.CategoryList;
import com.solrinia.t2333.http.RequestClient;

public class CacheDataRequestManager {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. It is passed to CacheDataRequest as its
     * duration.
     */
    private static final int DURATION_CATEGORY_LIST = 30 * 60 * 1000;

    private static CacheDataRequest<CategoryList> sCategoryListRequest;

    public synchronized static void logout() {

    }

    /**
     * Synchronized so that concurrent first callers cannot each construct an instance.
     */
    public static synchronized CacheDataRequest<CategoryList> getCategoryListRequest() {
        if (sCategoryListRequest == null) {
            sCategoryListRequest = new CacheDataRequest<>(
                    CategoryList.class,
                    new CacheDataRequest.IRequestGenerater() {
                        @Override
                        public IRequest generateRequest() {
                            return RequestClient.createCategoryListRequest();
                        }
                    },
                    DURATION_CATEGORY_LIST);
        }
        return sCategoryListRequest;
    }

}
