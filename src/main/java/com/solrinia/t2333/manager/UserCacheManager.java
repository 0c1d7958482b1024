/*
 * Fetches user records through one lazily created BatchDataRequest, built with a count of 100 and
 * a five-hour interval. Lookups by id go straight to that batch request, which builds each per-key
 * request with RequestClient.getUserInfo. Lookups by name first scan a snapshot of the cached
 * users for a matching name, and on a hit they answer at once with status 200. On a miss they send
 * a by-name request; when it succeeds, the returned user is stored in the batch cache under its
 * id, so later id lookups can find it.
 */
package com.solrinia.t2333.manager;

import android.text.TextUtils;

import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.http.cache.BatchDataRequest;
import com.solrinia.core.http.cache.BatchRequestListener;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.http.RequestClient;

import java.util.Collection;
import java.util.Map;

import org.apache.http.HttpStatus;

public class UserCacheManager {

    private static final int CACHE_USER_COUNT = 100;
    /**
     * 5 * 60 * 60 * 1000 = 18,000,000 ms, which is five hours. It is computed in int, fits well
     * under Integer.MAX_VALUE, and is then widened to long.
     */
    private static final long CACHE_USER_INTERVAL = 5 * 60 * 60 * 1000;

    private static BatchDataRequest<UserInfo> sUserInfoBatchRequest;

    public static void requestUserInfoByUid(String uid,
                                            BatchRequestListener<UserInfo> listener,
                                            Object tag) {
        requestUserInfo(uid, listener, tag, true);
    }

    public static void requestUserInfoByName(String name,
                                             BatchRequestListener<UserInfo> listener,
                                             Object tag) {
        requestUserInfo(name, listener, tag, false);
    }

    private static void requestUserInfo(String key,
                                        final BatchRequestListener<UserInfo> listener,
                                        Object tag,
                                        boolean isUid) {
        if (isUid) {
            getUserBatchRequest().requestData(key, listener, tag);
        } else {
            final BatchDataRequest<UserInfo> batchDataRequest = getUserBatchRequest();
            Map<String, UserInfo> userInfoMap = batchDataRequest.snapshotData();

            // The cache is keyed by id, so a name lookup needs a linear scan over every cached
            // value. If several users share a name, the first one the iteration reaches wins.
            if (!userInfoMap.isEmpty()) {
                Collection<UserInfo> userInfos = userInfoMap.values();
                for (UserInfo userInfo : userInfos) {
                    if (TextUtils.equals(userInfo.getName(), key)) {
                        // A cache hit calls the listener before this method returns, on the
                        // caller's thread.
                        listener.onSingleDataArrived(HttpStatus.SC_OK, userInfo, tag);
                        return;
                    }
                }
            }

            RequestClient.getUserInfoByName(key)
                    .execute(UserInfo.class, tag, new RequestListener<UserInfo>() {
                        @Override
                        public void onResponse(int statusCode, UserInfo userInfo, Object tag) {
                            if (statusCode == HttpStatus.SC_OK) {
                                // The by-name result goes into the same cache that id lookups
                                // read, keyed by the id from the response.
                                batchDataRequest.putData(userInfo.getId(), userInfo);
                            }
                            // Called for every status. On failure, the listener gets the non-200
                            // code together with whatever userInfo the response carried.
                            listener.onSingleDataArrived(statusCode, userInfo, tag);
                        }
                    });
        }
    }

    private synchronized static BatchDataRequest<UserInfo> getUserBatchRequest() {
        if (sUserInfoBatchRequest == null) {
            sUserInfoBatchRequest = new BatchDataRequest<>(CACHE_USER_COUNT, UserInfo.class,
                    new BatchDataRequest.IRequestGenerater() {
                        @Override
                        public IRequest generateRequest(String key) {
                            return RequestClient.getUserInfo(key);
                        }
                    }, CACHE_USER_INTERVAL);
        }
        return sUserInfoBatchRequest;
    }

}
