/*
 * Adds a header above the list items that is hidden by a negative top padding and revealed as the
 * user drags down from the top of the list. onTouchEvent drives a four-state machine. setState
 * updates the arrow, spinner, title and header position for each state. Releasing once the header
 * has been pulled its full height switches to refreshing and calls the listener, and the header
 * stays open until onRefreshComplete. disablePullRefresh stops all tracking.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinia.t2333.R;

/**
 * A ListView with a header that is pulled down at the top of the list to refresh. The top is
 * tracked from the touch events, not from a scroll listener, because a subclass takes over
 * setOnScrollListener.
 */
public class PullToRefreshListView extends ListView {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    // The header moves by a third of the finger's distance.
    private static final int PULL_RATIO = 3;

    private View mHeaderView;
    private View mArrow;
    private View mProgress;
    private TextView mTitle;
    private TextView mTime;
    /**
     * Measured once in init; a pull must move the header this far to reach release-to-refresh.
     */
    private int mHeaderHeight;
    /**
     * The layout's own top padding, used to show the header in full while refreshing.
     */
    private int mHeaderPaddingTop;

    private int mState = STATE_DONE;
    /**
     * Cleared only by disablePullRefresh; nothing sets it back.
     */
    private boolean mCanRefresh = true;
    // True while a pull that started at the top of the list is being followed.
    private boolean mIsRecording;
    /**
     * Finger y at which recording began; every later offset is measured from it.
     */
    private float mStartY;

    private OnRefreshListener mOnRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent, so it is measured by hand below to learn its height before any
        // layout pass.
        mHeaderView = View.inflate(context, R.layout.autolistview_header, null);
        mArrow = mHeaderView.findViewById(R.id.iv_arrow);
        mProgress = mHeaderView.findViewById(R.id.pb_refresh);
        mTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
        mTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        mHeaderPaddingTop = mHeaderView.getPaddingTop();
        // Added as a non-selectable header, so it is never treated as a clickable list item.
        addHeaderView(mHeaderView, null, false);
        // Starts hidden, with top padding equal to minus its height.
        setState(STATE_DONE);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mOnRefreshListener = l;
    }

    /**
     * Hides the header after a refresh, so the next pull can start another one.
     */
    public void onRefreshComplete() {
        // Stamps the time as HH:mm into the lastUpdateTime string before hiding the header.
        mTime.setText(getContext().getString(R.string.lastUpdateTime,
                DateFormat.format("HH:mm", System.currentTimeMillis())));
        setState(STATE_DONE);
    }

    /**
     * Turns pulling off for good.
     */
    public void disablePullRefresh() {
        mCanRefresh = false;
        setState(STATE_DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, all touches are left alone so the header stays open, but they still
        // reach the ListView at the end.
        if (mCanRefresh && mState != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Recording starts on the first down or move seen while item 0 is the first
                    // visible item; that event only records y.
                    if (!mIsRecording && getFirstVisiblePosition() == 0) {
                        mIsRecording = true;
                        mStartY = ev.getY();
                    } else if (mIsRecording) {
                        // The cast applies to the difference before the integer division: with a
                        // 60 px header, a 200 px drag gives 66 and release, while 90 px gives 30,
                        // pull, and a header padding of -30, so half of it shows.
                        int offset = (int) (ev.getY() - mStartY) / PULL_RATIO;
                        // Dragging back above the start point hides the header, but recording goes
                        // on, so dragging down again continues the same pull.
                        if (offset <= 0) {
                            setState(STATE_DONE);
                        } else {
                            setState(offset >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                            setHeaderTop(offset - mHeaderHeight);
                            // Keeps the list at its top while the header is pulled.
                            setSelection(0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a release in release-to-refresh starts a refresh; any other release or
                    // a cancel hides the header.
                    mIsRecording = false;
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        setState(STATE_DONE);
                    }
                    break;
            }
        }
        // Always handed to the ListView, so scrolling and item clicks keep working during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * The pull and release states leave the header where onTouchEvent put it; only done and
     * refreshing move it here.
     */
    private void setState(int state) {
        mState = state;
        mArrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
        mArrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        mTitle.setText(state == STATE_REFRESHING ? R.string.refreshing
                : state == STATE_RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh);
        if (state == STATE_DONE) {
            setHeaderTop(-mHeaderHeight);
        } else if (state == STATE_REFRESHING) {
            setHeaderTop(mHeaderPaddingTop);
        }
    }

    // Moves the header by its top padding; minus its height hides it.
    private void setHeaderTop(int paddingTop) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), paddingTop, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
    }
}
