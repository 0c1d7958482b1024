/*
 * Touch gesture detector that consumes MotionEvents, reports scaling and dragging state, and
 * forwards gestures to a listener.
 */
package com.solrinia.t2333.frescoUtil.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    public boolean onTouchEvent(MotionEvent event);

    public boolean isScaling();

    public boolean isDragging();

    public void setOnGestureListener(OnGestureListener listener);
}
