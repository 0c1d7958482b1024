/*
 * Wraps a pull-to-refresh, load-more list together with an empty-state view and drives it from an
 * IDataProvider. Refresh and load-more requests are both sent with this layout as the listener and
 * a tag naming the action, and onResponse uses that tag to either replace the list or append to
 * it. mDataList is the single list shown by the adapter. The adapter and the data provider must be
 * set before initData, which may first show cached data and then always asks for a refresh.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrinia.core.LocalRunnable;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.IPostWrapperData;
import com.solrinia.t2333.bean.PageData;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.IDataProvider;
import com.solrinia.t2333.ui.adapter.PostListAdapter;
import com.solrinia.t2333.utils.ListUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the list's pull and scroll-to-end callbacks and for the provider's
 * responses, so the whole request loop runs through this one object.
 */
public class PostListLayout<P extends PageData<T>, T extends IPostWrapperData> extends LinearLayout implements PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener, RequestListener<P> {

    protected PostListAdapter<T> adapter;

    public static final String ACTION_REFRESH = "refresh";

    public static final String ACTION_LOADMORE = "loadmore";

    public IDataProvider<P> mDataProvider;

    private EmptyContentView mEmptyContentView;

    protected PullRefreshAndLoadMoreListView mListView;

    private List<T> mDataList = new ArrayList<T>();

    protected Context mContext;

    public PostListLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PostListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    protected void initView() {
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.item_postlist, this);
            mListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.item_postlist_lv);
            mEmptyContentView = (EmptyContentView) findViewById(R.id.layout_empty_data);
            // Gives the inflated list an id taken from its hash, so each instance's list has its
            // own id rather than the shared layout id.
            mListView.setId(mListView.hashCode());
            mListView.setOnRefreshListener(this);
            mListView.setOnLoadMoreListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initEmptyContent(int iconResId, int titleResId, int descResId) {
        // Passes 0 as the background colour resource, leaving the choice for that case to
        // EmptyContentView.
        initEmptyContent(0, iconResId, titleResId, descResId);
    }

    public void initEmptyContent(int bgColorResId, int iconResId, int titleResId, int descResId) {
        mEmptyContentView.setEmptyContent(bgColorResId, iconResId, titleResId, descResId);
    }

    public void setAdapter(PostListAdapter<T> adapter) {
        this.adapter = adapter;
        mListView.setAdapter(adapter);
    }

    /**
     * Without local data this goes straight to a refresh; otherwise the cached page is read inside
     * the runnable handed to DatabaseUtils.handleDatabase, shown through runOnUI, and then a
     * refresh is requested.
     */
    public void initData() {

        if (!mDataProvider.hasLocalData()) {
            onRefresh();
        }
        else {
            DatabaseUtils.handleDatabase(new LocalRunnable() {

                @Override
                public void run() {
                    final P pageData = mDataProvider.getLocalData();
                    if (pageData != null) {

                        // Cached items are appended to whatever the list already holds rather than
                        // replacing it.
                        if (mDataList == null) {
                            mDataList = new ArrayList<T>();
                        }

                        if (pageData.getDataList() != null) {
                            mDataList.addAll(pageData.getDataList());
                        }

                        runOnUI(new Runnable() {

                            @Override
                            public void run() {
                                adapter.setPostList(mDataList);
                            }
                        });
                    }

                    // Called even when no cached page was found, so the network refresh is never
                    // skipped.
                    onRefresh();
                }
            });
        }
    }

    // 获取列表中的全部记录
    public List<T> getPostList() {
        return mDataList;
    }

    /**
     * Returns null when the list has no items; otherwise the last item, for example the third of
     * three.
     */
    public T getLastPost() {
        int size = ListUtils.size(mDataList);
        return size > 0 ? mDataList.get(size - 1) : null;
    }

    /**
     * A null page is ignored, so the adapter keeps showing the current list.
     */
    public void setPostList(P pageData) {
        if (pageData != null) {
            mDataList = pageData.getDataList();
            adapter.setPostList(mDataList);
        }
    }

    @Override
    public void onResponse(int statusCode, P pageData, Object tag) {
        // Any status other than 200 counts as a failure, and the only effect of a failure is that
        // the matching loading indicator stops.
        boolean success = (statusCode == HttpURLConnection.HTTP_OK);

        // Only the "refresh" tag takes this branch; every other tag, including a null one, is
        // handled as load-more.
        if (ACTION_REFRESH.equals(tag)) {
            mListView.onRefreshComplete();

            if (success) {
                // A successful refresh starts a new page run, so load-more is allowed again even
                // if an earlier page reported no more data.
                mListView.setNoMoreData(false);

                if (pageData != null) {
                    // A null page leaves the previous items in place, but they are still pushed to
                    // the adapter and checked for emptiness.
                    mDataList = pageData.getDataList();
                }
                adapter.setPostList(mDataList);

                // show the empty content view if the list is empty
                mEmptyContentView.setVisibility(ListUtils.isEmpty(mDataList) ? View.VISIBLE : View.GONE);
            }
        }
        else {
            mListView.onLoadMoreComplete();

            if (success) {
                // A successful load-more must carry a page. Its items are appended; a page that
                // reports no more also marks the list finished.
                mDataList.addAll(pageData.getDataList());
                adapter.notifyDataSetChanged();
                mListView.setNoMoreData(!pageData.hasMore());
            }
        }
    }

    public PullRefreshAndLoadMoreListView getListView() {
        return mListView;
    }

    public void setDataProvider(IDataProvider<P> dataProvider) {
        mDataProvider = dataProvider;
    }

    @Override
    public void onLoadMore() {
        mDataProvider.onLoadMoreData(this, ACTION_LOADMORE);
    }

    @Override
    public void onRefresh() {
        mDataProvider.onRefreshData(this, ACTION_REFRESH);
    }

    /**
     * Inserts at the front without notifying the adapter, so the new item appears only on the next
     * adapter update.
     */
    public void setNewPost(T post) {
        if (post != null) {
            mDataList.add(0, post);
        }
    }

    /**
     * Replaces the first item, for example [A, B] becomes [C, B], or inserts it when the list is
     * empty, then pushes the list to the adapter.
     */
    public void updateNewPost(T post) {
        if (post != null) {
            if (!mDataList.isEmpty()) {
                mDataList.remove(0);
            }

            mDataList.add(0, post);
            adapter.setPostList(mDataList);
        }
    }
}
