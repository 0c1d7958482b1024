/*
 * A GridView that caps vertical overscroll at 100 times the device density factor and measures its
 * height as if unbounded, so it lays out every row instead of scrolling them inside itself.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.solrinia.core.utils.DeviceUtils;

public class BounceGridView extends GridView {
    private int maxOverScroll;

    public BounceGridView(Context context) {
        super(context);
        initOverScroll();
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverScroll();
    }

    public BounceGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOverScroll();
    }

    private void initOverScroll() {
        // Density factor times 100; with a factor of 2.0 the cap is 200 px.
        maxOverScroll = (int) (DeviceUtils.getDensity() * 100.0F);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Only the vertical overscroll limit is replaced; the horizontal one is passed through
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec of Integer.MAX_VALUE >> 2 lets the grid take the height of all its rows.
        // The shift keeps the size clear of the two mode bits that MeasureSpec packs into the top
        // of the int.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
