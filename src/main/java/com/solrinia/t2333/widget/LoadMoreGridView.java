/*
 * GridView that notifies a LoadMoreListener when loading starts and stops. It installs its own
 * LoadMoreScrollListener and keeps any listener set by callers in userScrollListener. loading,
 * noMoreData and threshold are package-visible state next to that listener. Callers end a load
 * with resetLoading and stop further loads with setNoMoreData.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class LoadMoreGridView extends GridView {

    boolean loading;
    boolean noMoreData;

    int threshold;
    LoadMoreListener loadMoreListener;
    AbsListView.OnScrollListener userScrollListener;

    private AbsListView.OnScrollListener internalScrollListener = new LoadMoreScrollListener(this);

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        onLoadFinished();
        // Calls the superclass directly, because the override below only stores a listener and
        // does not install it.
        super.setOnScrollListener(internalScrollListener);
    }

    /**
     * Reports false to the listener; during construction none is set yet, so the call in init has
     * no effect.
     */
    final void onLoadFinished() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadingChanged(false);
        }
    }

    final void onLoadStarted() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadingChanged(true);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The grid keeps its internal listener installed; the caller's listener is only stored
        // here.
        userScrollListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void resetLoading() {
        // Clears the flag before notifying, so the listener sees the finished state.
        loading = false;
        onLoadFinished();
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

}
