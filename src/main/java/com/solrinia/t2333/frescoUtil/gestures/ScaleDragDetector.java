/*
 * Each event first goes to ScaleGestureDetector, which reports pinches to the listener; then the
 * centroid of the pointers still down is tracked for dragging. Drag deltas are measured from the
 * last centroid, which is reset whenever a pointer goes down or up, so adding or lifting a finger
 * does not make the picture jump. setOnGestureListener must be called before the first event,
 * since both paths call mListener without a null check.
 */
package com.solrinia.t2333.frescoUtil.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Reports pinches through Android's ScaleGestureDetector, and drags of the pointers' centre once
 * they have moved past the touch slop. Flings are not reported.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private OnGestureListener mListener;
    /**
     * Centroid at the last reported drag or pointer change; each delta is measured from it.
     */
    private float mLastX, mLastY;
    /**
     * Becomes true once the centroid has moved at least the touch slop from its last reset, and
     * stays true until the gesture ends.
     */
    private boolean mIsDragging;

    public ScaleDragDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // The centre of the pointers that stay down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
        }
        // count is at least 1: on POINTER_UP at least two pointers are down and only one is
        // skipped.
        float x = sumX / count, y = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX, dy = y - mLastY;
                if (!mIsDragging) {
                    // Example: with a slop of 16, a move of (10, 12) has a length of about 15.6,
                    // so it is not yet a drag; mLastX and mLastY stay put, so the next move's
                    // delta is measured from the same point.
                    mIsDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        // Always consumes the event, so the later MOVE and UP events of the gesture keep arriving.
        return true;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }
}
