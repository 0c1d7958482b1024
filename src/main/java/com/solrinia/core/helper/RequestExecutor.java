/*
 * Wraps a request fragment's content in a FrameLayout, with a loading view and a load-failed view
 * stacked over it, and switches their visibility as the fragment reports results. It starts in the
 * loading state. The fragment then calls onDataArrived or notifyResultChanged. A tap on the failed
 * view shows loading again and asks the fragment to reload.
 */
package com.solrinia.core.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solrinia.t2333.R;

/**
 * Puts a loading view over a request fragment's content until its data arrives, a load-failed
 * view whose tap loads again when it fails, and shows the content's empty view
 * (R.id.layout_empty_data) when the result is empty or, if there is one, when no data arrived.
 */
public class RequestExecutor implements View.OnClickListener {

    private final IRequestFragment mFragment;
    private final View mContent;
    private final FrameLayout mView;
    private final View mLoadingView;
    private final View mFailedView;

    public RequestExecutor(IRequestFragment fragment, View content) {
        mFragment = fragment;
        mContent = content;
        mView = new FrameLayout(content.getContext());
        // The content is added first, so the loading and failed views added after it lie on top.
        mView.addView(content);
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        mLoadingView = inflater.inflate(R.layout.loading_layout, mView, false);
        mFailedView = inflater.inflate(R.layout.load_failed_layout, mView, false);
        mView.addView(mLoadingView);
        mView.addView(mFailedView);
        mFailedView.setOnClickListener(this);
        // The content stays hidden until the first result, so a half-filled layout never shows.
        showLoading();
    }

    public View getView() {
        return mView;
    }

    /**
     * false means no data to show: the content's empty view when it has one (a search with no
     * match), else the load-failed view.
     */
    public void onDataArrived(boolean success) {
        // For example, a search screen with an empty view that gets false calls
        // notifyResultChanged(0), so the content shows with its empty view instead of the failed
        // view.
        if (!success && mContent.findViewById(R.id.layout_empty_data) != null) {
            notifyResultChanged(0);
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mFailedView.setVisibility(success ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's size within the frame.
        mContent.setVisibility(success ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 0 shows the empty view, more hides it.
     */
    public void notifyResultChanged(int count) {
        // Showing the content first means this can be called directly, without onDataArrived. For
        // example, a count of 3 hides the empty view and 0 shows it.
        onDataArrived(true);
        View emptyView = mContent.findViewById(R.id.layout_empty_data);
        if (emptyView != null) {
            emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Loading is shown before onLoadData, so a load that reports its result right away isn't
        // then covered by the loading view.
        showLoading();
        mFragment.onLoadData();
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mFailedView.setVisibility(View.GONE);
        mContent.setVisibility(View.INVISIBLE);
    }

}
