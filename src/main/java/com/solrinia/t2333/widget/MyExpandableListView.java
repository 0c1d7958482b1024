/*
 * Builds an expandable list whose refresh header sits above the top, hidden by a negative top
 * padding equal to its measured height. Touch moves drive pullState through ORIGNAL,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and updateHeaderState applies each state's
 * arrow, progress and padding. On REFRESHING it calls the refresh listener, or posts a delayed
 * HeaderResetTask when there is none. The footer is added hidden, and shows or hides only through
 * showFooter and hideFooter. The user's scroll listener and the load-more fields are kept in
 * package-visible fields, while a HeaderScrollListener given this view is installed directly on
 * the superclass.
 */
package com.solrinia.t2333.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.solrinia.t2333.R;

/**
 * Expandable list view with a pull-to-refresh header and a load-more footer.
 */
public class MyExpandableListView extends ExpandableListView {

    private View headerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;

    private int downY;
    private int moveY;
    /**
     * One third of the finger travel since downY. While pulling, the header's top padding is
     * pullOffset - headerHeight.
     */
    private int pullOffset;
    /**
     * Measured once in init. It serves both as the hidden padding and as the offset that arms
     * RELEASE_TO_REFRESH.
     */
    private int headerHeight;
    /**
     * Set on down, or on the first move while false, and cleared on up or cancel, so a move that
     * arrives while not dragging takes its own Y as the start point.
     */
    private boolean dragging;
    /**
     * Set when a pull falls back from RELEASE_TO_REFRESH to PULL_TO_REFRESH. The only other use in
     * this class is clearing it in updateHeaderState.
     */
    private boolean needsRelease;

    private View footerView;
    private boolean headerDisabled = false;

    private OnRefreshListener refreshListener;
    PullState pullState;
    /**
     * Defaults to false and is never set in this class. While it is false, moves leave the header
     * untouched.
     */
    boolean refreshEnabled;
    boolean noMoreData;
    int pendingCount;

    boolean loadingMore;
    OnLoadMoreListener loadMoreListener;
    AbsListView.OnScrollListener userScrollListener;

    public MyExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullState getPullState() {
        return pullState;
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Removes the default group expand indicator.
        setGroupIndicator(null);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.bga_refresh_listview_refresh_header, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.image_arrow);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        // Measures the header before it has a parent, so its height is known before the first
        // layout.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);
        headerView.invalidate();
        addHeaderView(headerView);
        pullState = PullState.ORIGNAL;

        footerView = View.inflate(context, R.layout.bga_refresh_expandable_listview_load_more_footer, null);
        addFooterView(footerView);
        hideFooter();
        // Installs on super because the overridden setOnScrollListener only stores its argument.
        super.setOnScrollListener(new HeaderScrollListener(this));
    }

    /**
     * Measures a detached view with a zero parent spec. A fixed width or height is measured
     * exactly, and anything else is left unconstrained so the content decides its size.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (headerDisabled) {
            return super.onTouchEvent(event);
        }
        // Raw Y is in screen coordinates, so it does not depend on where this view sits.
        int curY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = curY;
                dragging = true;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (refreshEnabled) {
                    if (!dragging) {
                        downY = curY;
                        dragging = true;
                    }
                    moveY = curY;
                    // the header follows the finger at a third of the drag distance
                    pullOffset = (moveY - downY) / 3;
                    if (pullState != PullState.REFRESHING) {
                        // Moves one state at a time. With headerHeight 60, the first move with an
                        // offset of 1 or more gives PULL_TO_REFRESH, and a later move with an
                        // offset of 61 gives RELEASE_TO_REFRESH, with the padding then at 1.
                        if (pullState == PullState.ORIGNAL && pullOffset > 0) {
                            pullState = PullState.PULL_TO_REFRESH;
                            updateHeaderState();
                        } else if (pullState == PullState.PULL_TO_REFRESH && pullOffset > headerHeight) {
                            pullState = PullState.RELEASE_TO_REFRESH;
                            updateHeaderState();
                        } else if (pullState == PullState.RELEASE_TO_REFRESH) {
                            if (pullOffset < 0) {
                                pullState = PullState.ORIGNAL;
                                updateHeaderState();
                            } else if (pullOffset < headerHeight) {
                                pullState = PullState.PULL_TO_REFRESH;
                                needsRelease = true;
                                updateHeaderState();
                            }
                        }
                        if (pullState != PullState.REFRESHING) {
                            headerView.setPadding(0, pullOffset - headerHeight, 0, 0);
                        }
                    }
                }
            }
            break;
            // On release, or when a parent takes the gesture, a partial pull snaps back, while a
            // pull past the threshold starts refreshing.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
                if (pullState != PullState.REFRESHING) {
                    // Released before the threshold: ORIGNAL makes updateHeaderState restore the
                    // hidden padding.
                    if (pullState == PullState.PULL_TO_REFRESH) {
                        pullState = PullState.ORIGNAL;
                        updateHeaderState();
                    } else if (pullState == PullState.RELEASE_TO_REFRESH) {
                        // The refresh listener then runs synchronously inside this touch event.
                        pullState = PullState.REFRESHING;
                        updateHeaderState();
                    }
                }
            }
            break;
        }
        // Every event still reaches the list so that it can scroll normally.
        return super.onTouchEvent(event);
    }

    /**
     * Touch handling stops at once, but the header is hidden only at the next updateHeaderState
     * call.
     */
    public void disableRefresh() {
        headerDisabled = true;
    }

    /**
     * Applies pullState to the header. FINISH is rewritten to ORIGNAL, and REFRESHING pins the
     * header fully open before notifying.
     */
    final void updateHeaderState() {
        if (headerDisabled) {
            if (headerView.getVisibility() != GONE) {
                headerView.setVisibility(GONE);
            }
            return;
        }
        if (headerView.getVisibility() != VISIBLE) {
            headerView.setVisibility(VISIBLE);
        }
        if (pullState == PullState.ORIGNAL) {
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            headerView.setPadding(0, -headerHeight, 0, 0);
        } else if (pullState == PullState.FINISH) {
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            pullState = PullState.ORIGNAL;
            if (headerView.getPaddingTop() >= 0) {
                headerView.setPadding(0, -headerHeight, 0, 0);
            }
        } else if (pullState == PullState.PULL_TO_REFRESH) {
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            if (needsRelease) {
                needsRelease = false;
            }
        } else if (pullState == PullState.RELEASE_TO_REFRESH) {
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        } else if (pullState == PullState.REFRESHING) {
            arrowImage.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            headerView.setPadding(0, 0, 0, 0);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            } else {
                // With no listener, the REFRESHING state is left to the posted task.
                scheduleHeaderReset();
            }
        }
    }

    public void scheduleHeaderReset() {
        // Posted on this view's message queue, so it runs on the UI thread after about one second.
        postDelayed(new HeaderResetTask(this), 1000L);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        this.refreshListener = l;
    }

    final void hideFooter() {
        footerView.setVisibility(GONE);
    }

    final void showFooter() {
        footerView.setVisibility(VISIBLE);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Only stores the listener and does not register it with the platform list.
        userScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        this.loadMoreListener = l;
    }

    /**
     * Clears loadingMore and hides the footer. showFooter is not called anywhere in this class.
     */
    public void finishLoadMore() {
        loadingMore = false;
        hideFooter();
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }
}
