/*
 * Contract for a list data source: cached local data, plus refresh and load-more calls that report
 * to a RequestListener along with a caller-supplied tag.
 */
package com.solrinia.t2333.http;

import com.solrinia.core.http.RequestListener;

public interface IDataProvider<T> {

    T getLocalData();

    boolean hasLocalData();

    void onRefreshData(RequestListener<T> listener, Object dataTag);

    void onLoadMoreData(RequestListener<T> listener, Object dataTag);
}
