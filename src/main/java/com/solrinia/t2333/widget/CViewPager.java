/*
 * Both touch paths wrap ViewPager's handling. On that exception onInterceptTouchEvent returns
 * false, which leaves the touch to the child page, and onTouchEvent returns false, so the event
 * counts as not handled.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that holds zoomable pages. A pinch on a page can leave ViewPager with a pointer
 * index it no longer has; the IllegalArgumentException it then throws is dropped with the event.
 */
public class CViewPager extends ViewPager {

    public CViewPager(Context context) {
        super(context);
    }

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentException is caught; any other exception still propagates.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
