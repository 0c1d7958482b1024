/*
 * A RelativeLayout that passes every touch through a GestureDetector in dispatchTouchEvent. On a
 * single tap it starts a ValueAnimator whose 0 to 1 fraction drives an overlay drawn over the
 * children in dispatchDraw. Color, peak alpha, durations, zoom, centering, type and padding come
 * from rv_ attributes once. Only one ripple runs at a time, and a tap during a running ripple is
 * dropped. When the animator ends, the fraction goes back to -1, the overlay is cleared and the
 * listener is told.
 */
package com.solrinia.t2333.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.solrinia.t2333.R;

/**
 * Draws a ripple over its child where it was tapped, and calls its listener when the ripple
 * animation has ended. The child still receives the touch.
 */
public class RippleView extends RelativeLayout {

    /**
     * Values of rv_type; any other value, including the default 0, draws a single circle.
     */
    private static final int TYPE_DOUBLE = 1;
    private static final int TYPE_RECTANGLE = 2;

    private int mRippleDuration;
    private int mZoomDuration;
    private float mZoomScale;
    private boolean mHasZoom;
    private boolean mIsCentered;
    private int mRippleType;
    private int mRipplePadding;
    private int mRippleAlpha;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mX, mY;
    // 0..1 while a ripple runs, otherwise -1.
    private float mFraction = -1;
    private ValueAnimator mAnimator;

    private GestureDetector mGestureDetector;
    private OnRippleCompleteListener mOnCompletionListener;

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        mPaint.setColor(a.getColor(R.styleable.RippleView_rv_color, Color.WHITE));
        // Peak alpha on the 0 to 255 scale of Paint, reached at the start of the ripple.
        mRippleAlpha = a.getInteger(R.styleable.RippleView_rv_alpha, 90);
        mRippleDuration = a.getInteger(R.styleable.RippleView_rv_rippleDuration, 400);
        mZoomDuration = a.getInteger(R.styleable.RippleView_rv_zoomDuration, 200);
        mZoomScale = a.getFloat(R.styleable.RippleView_rv_zoomScale, 1.03f);
        mHasZoom = a.getBoolean(R.styleable.RippleView_rv_zoom, false);
        mIsCentered = a.getBoolean(R.styleable.RippleView_rv_centered, false);
        // Compared against TYPE_DOUBLE and TYPE_RECTANGLE in dispatchDraw.
        mRippleType = a.getInt(R.styleable.RippleView_rv_type, 0);
        mRipplePadding = a.getDimensionPixelSize(R.styleable.RippleView_rv_ripplePadding, 0);
        a.recycle();

        // Clickable, so the whole gesture reaches this view even when no child takes it.
        setClickable(true);
        // onSingleTapUp fires for a plain tap, not for a scroll or a long press.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                startRipple(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children, whatever they do with it; its result
        // is ignored, so dispatch goes on as usual.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        // A tap while a ripple is animating starts nothing: no new ripple, no zoom and no second
        // completion call.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // A centered ripple ignores the tap point and grows from the middle of the view.
        mX = mIsCentered ? getWidth() / 2f : x;
        mY = mIsCentered ? getHeight() / 2f : y;
        if (mHasZoom) {
            // Pivots on the ripple center; reverse mode with one repeat grows and shrinks back, 2
            // x 200 = 400 ms by default.
            ScaleAnimation zoom = new ScaleAnimation(1f, mZoomScale, 1f, mZoomScale, mX, mY);
            zoom.setDuration(mZoomDuration);
            zoom.setRepeatMode(ScaleAnimation.REVERSE);
            zoom.setRepeatCount(1);
            startAnimation(zoom);
        }
        // A new animator for each ripple, so listeners never pile up on an old one.
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(mRippleDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // -1 makes dispatchDraw skip the overlay, so the redraw requested here removes the
                // ripple before the listener runs.
                mFraction = -1;
                invalidate();
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onComplete(RippleView.this);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the ripple covers them.
        super.dispatchDraw(canvas);
        if (mFraction < 0) {
            return;
        }
        // The ripple fades out as it grows.
        mPaint.setAlpha((int) (mRippleAlpha * (1 - mFraction)));
        if (mRippleType == TYPE_RECTANGLE) {
            // The rectangle type fills the whole view and only fades; padding and position are
            // ignored.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            return;
        }
        // The circle ends at the longer side minus the padding; in a 300x100 view with no padding
        // it reaches 150 halfway through.
        float radius = (Math.max(getWidth(), getHeight()) - mRipplePadding) * mFraction;
        canvas.drawCircle(mX, mY, radius, mPaint);
        if (mRippleType == TYPE_DOUBLE) {
            // The inner circle is painted over the outer one with the same translucent paint, so
            // its area looks denser.
            canvas.drawCircle(mX, mY, radius / 2, mPaint);
        }
    }
}
