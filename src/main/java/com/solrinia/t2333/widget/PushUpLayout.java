/*
 * Slides a header off screen by scrolling this whole layout upward, until an inner content area
 * and a sticky header fill the view, and lets a downward drag past the top pull the view below
 * zero with friction. onInterceptTouchEvent decides which drags the layout takes from its
 * children. onTouchEvent turns those drags into scrollTo calls through handleMoveEvent. On
 * release, a Scroller stepped by computeScroll animates the settle-back. Once an upward drag
 * reaches the fully pushed position, dispatchTouchEvent replays the gesture to the children as a
 * fresh down, so they carry on scrolling.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.core.utils.UIUtils;
import com.solrinia.t2333.R;

public class PushUpLayout extends LinearLayout {

    public interface IRefreshListener {
        public void onRefresh();
    }

    private static final int STATE_REFRESHING = 1;
    private static final int STATE_PULL_TO_REFRESH = 2;
    private static final int STATE_RELEASE_TO_REFRESH = 3;
    private static final int STATE_REFRESH_UNINITIAL = -1;

    private static final float FRICTION = 2.0f;
    private static final String TAG = "PushUpLayout";
    private static final int VALID_DELTA_Y = UIUtils.dip2px(2); // 当上一次位置与当前位置之差大于2即开始滚动
    /**
     * Once an animation is within this distance of its target, computeScroll jumps straight to the
     * target instead of easing in the last pixel.
     */
    private static final int REFRESH_DELTA_Y = UIUtils.dip2px(1);
    /**
     * Upper bound for scrollY while pushing up; zero or less makes getMaxPushHeight fall back to
     * the header height.
     */
    private int mMaxPushHeight;
    /**
     * Header height from the header's last layout, read again in every onMeasure.
     */
    private int mOriginalHeaderHeight;

    private Scroller mScroller;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mOverflingDistance;
    /**
     * Last touch position, saved on every down and move in both intercept and touch handling, so
     * each delta covers one event, not the whole gesture.
     */
    private int mLastMotionX;
    private int mLastMotionY;
    private OnScrollChangeListener mOnScrollChangeListener;
    private View mVHeader;
    private View mVContent;
    private View mVSticky;

    private boolean mIsMoved; // 是否已经移动手指

    // Views for refresh
    private TextView mTvRefresh;
    private boolean mIsSupportRefresh;
    /**
     * scrollY must go below the negative of this for a release to start a refresh; onMeasure sets
     * it to 1.5 times the refresh view height, so 40 px gives 60 px.
     */
    private int mReleaseHeight;
    private int mRefreshViewHeight;
    private int mRefreshState;

    private PushStateProvider mPushStateProvider;
    private IRefreshListener mRefreshListener;
    private Handler mMainHandler = new Handler();
    /**
     * Set by handleMoveEvent when the last move went up; dispatchTouchEvent uses it to hand the
     * gesture to the children once the header is fully pushed.
     */
    private boolean mIsToUp;

    /**
     * 是否已向子视图补发过 ACTION_DOWN 事件
     */
    private boolean mHasFakeDownEvent;

    public void setMaxPushHeight(int maxPushHeight) {
        mMaxPushHeight = maxPushHeight;
    }

    public int getMaxPushHeight() {
        // For example, with no limit set and a 300 px header, the layout can scroll up by 300 px,
        // which hides the whole header.
        return mMaxPushHeight <= 0 ? getHeaderHeight() : mMaxPushHeight;
    }

    public int getHeaderHeight() {
        return mOriginalHeaderHeight;
    }

    public PushUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mOverflingDistance = configuration.getScaledOverflingDistance();
    }

    public void setPushStateProvider(PushStateProvider pushStateProvider) {
        mPushStateProvider = pushStateProvider;
    }

    public void setOnRefreshListener(IRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public PushStateProvider getPushStateProvider() {
        return mPushStateProvider;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangeListener != null)
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {

            int curY = mScroller.getCurrY();
            LogUtils.d(TAG, "computeScroll curY: " + curY + ", finalY: " + mScroller.getFinalY());

            // Scroller eases toward its end, so without this snap the last fraction of a pixel
            // would cost extra frames.
            if (Math.abs(curY - mScroller.getFinalY()) < REFRESH_DELTA_Y) {
                mScroller.abortAnimation();
                curY = mScroller.getFinalY();
            }

            scrollTo(0, curY);
            // Asks for another frame, which calls computeScroll again until computeScrollOffset
            // reports the animation done.
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setChildView(findViewById(R.id.pul_header), findViewById(R.id.fl_content));

        mVSticky = findViewById(R.id.pul_sticky_header);
        mIsSupportRefresh = mTvRefresh != null;
    }

    public void setChildView(View headerView, View contentView) {
        mVHeader = headerView;
        mVContent = contentView;
        // Before the first layout the header reports a height of 0; onMeasure reads it again
        // later.
        mOriginalHeaderHeight = mVHeader == null ? 0 : mVHeader.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mOriginalHeaderHeight = mVHeader == null ? 0 : mVHeader.getHeight();

        // The content is sized so that at full push the content plus the sticky header fill the
        // view: with height 1000, sticky 100, header 300 and max push 300, it becomes 900.
        int deltaHeaderHeight = getHeaderHeight() - getMaxPushHeight();
        // Both mVSticky and mVContent must be present before the first measure.
        int contentHeight = getHeight() - mVSticky.getHeight() - deltaHeaderHeight;
        // Only grows the content, never shrinks it.
        if (mVContent.getHeight() < contentHeight) {
            mVContent.getLayoutParams().height = contentHeight;
            // Changing the layout params cannot affect the measure pass already running, so a new
            // layout request is posted to run after it.
            BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    mVContent.requestLayout();
                }
            });
        }

        if (mIsSupportRefresh)
            mRefreshViewHeight = mTvRefresh.getHeight();

        mReleaseHeight = (int) (mRefreshViewHeight * 1.5);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // After an upward drag that has fully pushed the header, the children get this move as a
        // new down, so a scrollable child starts its own gesture here.
        if (mIsToUp && isContentOnTop() && action == MotionEvent.ACTION_MOVE) {
            fakeActionDown(ev);
            mIsToUp = false;
            // The same event object is then restored and dispatched as the move it was.
            ev.setAction(MotionEvent.ACTION_MOVE);
        }

        final boolean result = super.dispatchTouchEvent(ev);

        Log.v(TAG, "dispatchTouchEvent action: " + action + ", result: " + result + ", mIsToUp: " + mIsToUp);

        // 重新允许父布局拦截触摸事件
        requestDisallowInterceptTouchEvent(false);

        // Returns true whatever the children did, so this layout keeps receiving every later event
        // of the gesture.
        return true;
    }

    private void fakeActionDown(MotionEvent ev) {
        ev.setAction(MotionEvent.ACTION_DOWN);
        // The mark makes onInterceptTouchEvent take the matching up, so the child gets a cancel
        // instead of an up.
        super.dispatchTouchEvent(ev);
        mHasFakeDownEvent = true;
    }

    private boolean isContentOnTop() {
        // True once scrollY has reached the push limit, meaning the header is fully scrolled off.
        return getScrollY() >= getMaxPushHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mIsToUp = false;
            savePointInfo(ev);

            // A down that lands while an animation runs is taken, so onTouchEvent can stop the
            // animation.
            result = !mScroller.isFinished();
            LogUtils.d(TAG, "onInterceptTouchEvent scoll finish: " + result);
            break;

        case MotionEvent.ACTION_MOVE:
            final int y = (int) ev.getY();
            final int x = (int) ev.getX();
            final int deltaY = y - mLastMotionY;
            final int deltaX = (int) ev.getX() - mLastMotionX;
            savePointInfo(ev);

            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps outer scrolling parents from stealing vertical drags; dispatchTouchEvent
                // lifts this again after each event.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            // Moves that are more horizontal than vertical stay with the children.
            if (Math.abs(deltaX) > Math.abs(deltaY))
                break;

            // A downward move of more than 2 dp is taken unless the provider says its content is
            // not at its top, so a list scrolled down moves back up first.
            if (deltaY > VALID_DELTA_Y) {
                if (mPushStateProvider != null && !mPushStateProvider.isContentOnTop())
                    result = false;
                else
                    result = true;
                break;
            }

            // An upward move is taken only while the header is still partly visible.
            if (deltaY < -VALID_DELTA_Y && !isContentOnTop())
                result = true;
            break;

        case MotionEvent.ACTION_UP:
            Log.d(TAG, "ACTION_UP mHasFakeDownEvent: " + mHasFakeDownEvent);
            // The up falls through to the cancel case, so the replayed-down mark is cleared when
            // either one ends the gesture.
            result = mHasFakeDownEvent;
        case MotionEvent.ACTION_CANCEL:
            mHasFakeDownEvent = false;
            break;
        }
        return result;
    }

    private void savePointInfo(MotionEvent ev) {
        mLastMotionX = (int) ev.getX();
        mLastMotionY = (int) ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getActionMasked();

        switch (action) {
        case MotionEvent.ACTION_DOWN:

            LogUtils.d(TAG, "onTouchEvent scoll finish: " + mScroller.isFinished());
            // Touching during an animation stops it where it is, so the drag continues from the
            // current position.
            if (!mScroller.isFinished()) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mScroller.abortAnimation();
            }

            savePointInfo(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            mIsMoved = true;
            handleMoveEvent((int) ev.getY());
            savePointInfo(ev);
            break;
        case MotionEvent.ACTION_UP:
            mIsMoved = false;
            // Released far enough above zero starts a refresh; any other position above zero
            // animates back, and a pushed-up position stays where it is.
            if (mIsSupportRefresh && getScrollY() < -mReleaseHeight)
                releaseToRefresh();
            else if (getScrollY() < 0)
                fling();
            break;
        case MotionEvent.ACTION_CANCEL:
            mIsMoved = false;
            break;
        }
        return true;
    }

    private void releaseToRefresh() {
        // A refresh already in progress is not started again; the view only settles at the refresh
        // position.
        if (mRefreshState == STATE_REFRESHING) {
            fling();
            return;
        }

        if (mRefreshListener != null)
            mRefreshListener.onRefresh();
        updateRefreshText(STATE_REFRESHING);
        fling();
    }

    public boolean isRefreshing() {
        return mRefreshState == STATE_REFRESHING;
    }

    public void finishRefresh() {

        LogUtils.d(TAG, "finishRefresh mRefreshState: %d, scrollY: %d, mIsMoved: %b", mRefreshState, getScrollY(), mIsMoved);

        if (isRefreshing()) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            // The handler was created along with this view, so posting runs the state change on
            // that thread.
            if (UIUtils.isUIThread()) {
                updateStateForFinishRefresh();
            } else {
                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateStateForFinishRefresh();
                    }
                });
            }
        }
    }

    private void updateStateForFinishRefresh() {
        // Settles to zero over 500 ms if the view rests at the refresh position or no finger is
        // down; during a drag only the state text follows the current position.
        if (getScrollY() == -mRefreshViewHeight || !mIsMoved) {
            updateRefreshText(STATE_PULL_TO_REFRESH);
            fling(0, 500);
        } else {
            updateRefreshState(getScrollY());
        }
    }

    private void fling() {
        // While refreshing, the view settles at minus the refresh view height so the refresh text
        // stays visible; otherwise it settles at zero.
        int deltaY = mRefreshState == STATE_REFRESHING ? mRefreshViewHeight : 0;
        fling(deltaY, 1000);
    }

    private void fling(int deltaY, int duration) {
        // The scroll ends at minus deltaY: from scrollY -80 with deltaY 40 it moves by +40 and
        // stops at -40.
        mScroller.startScroll(0, getScrollY(), 0, -getScrollY() - deltaY, duration);
        invalidate();
    }

    private int getDeltaY() {
        int currScrollY = getScrollY();
        return mIsToUp ? -currScrollY : mOriginalHeaderHeight - currScrollY;
    }

    private boolean handleMoveEvent(int motionY) {
        int nowScrollY;

        float deltaY = motionY - mLastMotionY;
        // A positive delta means the finger moved down, which lowers scrollY.
        mIsToUp = deltaY < 0;

        float curScrollY = getScrollY();
        if (!mIsToUp && curScrollY <= 0)
            deltaY /= FRICTION;

        nowScrollY = (int) (curScrollY - deltaY);

        int maxScrollY = getMaxPushHeight();
        // Pushing up stops at the limit from getMaxPushHeight.
        if (nowScrollY >= maxScrollY)
            nowScrollY = maxScrollY;
        else {
            if (mIsSupportRefresh && mRefreshState != STATE_REFRESHING) {
                updateRefreshState(nowScrollY);
            }
        }

        // The return value tells whether the position actually changed, which is false when the
        // view is pinned at the limit.
        boolean bIsChanged = nowScrollY != curScrollY;
        if (bIsChanged)
            scrollTo(0, nowScrollY);

        return bIsChanged;
    }

    private void updateRefreshState(int nowScrollY) {
        int curRefreshState;
        if (nowScrollY < -mReleaseHeight)
            curRefreshState = STATE_RELEASE_TO_REFRESH;
        else
            curRefreshState = STATE_PULL_TO_REFRESH;

        updateRefreshText(curRefreshState);
    }

    private void updateRefreshText(int curRefreshState) {

    }

    /**
     * 头部下拉状态回调类
     */
    public interface PushStateProvider {
        public boolean isContentOnTop();
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
