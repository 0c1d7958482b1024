/*
 * Extends the pull-to-refresh list with automatic paging: scrolling to the bottom shows a footer
 * and asks an OnLoadMoreListener for more rows. It installs its own scroll listener and forwards
 * every event to any listener set by callers. mIsLoading blocks repeat requests until
 * onLoadMoreComplete, and setNoMoreData stops further requests until it is cleared.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.solrinia.t2333.R;

public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

	protected static final String TAG = "LoadMoreListView";

	private OnScrollListener mOnScrollListener;

	private View mFooterView;

	private int mCurrentScrollState;

	// 是否正在加载更多
	private boolean mIsLoading;

	// 是否已经没有更多数据
	private boolean mIsNoMoreData;

	private OnLoadMoreListener mOnLoadMoreListener;

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mFooterView = View.inflate(context, R.layout.autolistview_footer, null);
		// 给listview添加一个footer
		addFooterView(mFooterView);
		// 初始隐藏掉footer
		hideFooterView();

		// Goes to super because the override below only stores the caller's listener and would
		// never install this one.
		super.setOnScrollListener(superOnScrollListener);
	}

	/**
	 * 隐藏footerView
	 */
	private void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * 显示footerView
	 */
	private void showFooterView() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	/**
	 * 保存外部调用者的滚动监听，由内部监听负责分发
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.mOnScrollListener = l;
	}

	/**
	 * 内部滚动监听：分发滚动事件，并在滑到底部时触发加载更多
	 */
	private AbsListView.OnScrollListener superOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mCurrentScrollState = scrollState;

			// 分发
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// 分发
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// 如果所有条目都可见，不显示footer
			if (visibleItemCount == totalItemCount) {
				hideFooterView();
				return;
			}

			// 如果没有更多数据，则隐藏footer
			if (mIsNoMoreData) {
				hideFooterView();
				return;
			}

			// 正在加载时不重复触发
			if (mIsLoading) {
				return;
			}

			// 开始more。
			if (firstVisibleItem + visibleItemCount >= totalItemCount && mCurrentScrollState != SCROLL_STATE_IDLE) {
				// 已经到达最底部，开始加载更多
				showFooterView();
				mIsLoading = true;
				if (mOnLoadMoreListener != null) {
					mOnLoadMoreListener.onLoadMore();
				}
                else {
                    // With no listener the loading flag is cleared at once, so the footer does not
                    // stay visible.
                    onLoadMoreComplete();
                }
			}
		}
	};

	/**
	 * 加载更多完成，隐藏footer
	 */
	public void onLoadMoreComplete() {
		mIsLoading = false;
		hideFooterView();
	}

	/**
	 * 定义一个接口
	 */
	public interface OnLoadMoreListener {
		/**
		 * 作用:供listView滑动到底部的时候调用
		 */
		void onLoadMore();
	}

	/**
	 * Only checked during scrolling, so the footer hides and requests stop from the next scroll
	 * event.
	 */
	public void setNoMoreData(boolean isNoMoreData) {
		mIsNoMoreData = isNoMoreData;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}
}
