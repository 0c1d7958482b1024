/*
 * Base for paged list answers. Subclasses supply the items through getDataList, while this class
 * holds the shared limit and has_more values.
 */
package com.solrinia.t2333.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list answer: the items, how many came back (limit) and whether older ones remain.
 */
public abstract class PageData<T> {

    private int limit;

    /**
     * Maps the JSON key has_more. There is no setter, so the value comes from the parsed answer.
     */
    @SerializedName("has_more")
    private boolean hasMore;

    public abstract List<T> getDataList();

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasMore() {
        return hasMore;
    }

}
