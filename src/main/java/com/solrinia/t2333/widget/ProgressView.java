/*
 * Draws a full circle outline in the circle color and, on top of it, an arc in the ring color
 * whose length follows the progress. Size and colors are read once in the constructor. setProgress
 * stores the value and requests a redraw, and onDraw reads the stored value.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrinia.t2333.R;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class ProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mRadius;
    private float mStrokeWidth;
    private int mCircleColor;
    private int mRingColor;
    private int mProgress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        // Defaults are 20 dp radius and 3 dp stroke, turned into pixels with the screen density.
        mRadius = a.getDimension(R.styleable.ProgressView_radius, 20 * density);
        mStrokeWidth = a.getDimension(R.styleable.ProgressView_strokeWidth, 3 * density);
        mCircleColor = a.getColor(R.styleable.ProgressView_circleColor, Color.GRAY);
        mRingColor = a.getColor(R.styleable.ProgressView_ringColor, Color.WHITE);
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * The value is stored as given and used at the next onDraw, where 100 means a full turn.
     */
    public void setProgress(int percent) {
        mProgress = percent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stroke is centered on the circle, so half of it lies outside the radius on each
        // side; a 40 px radius with a 6 px stroke gives ceil(86) = 86 px.
        int size = (int) Math.ceil(2 * mRadius + mStrokeWidth);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(cx, cy, mRadius, mPaint);
        mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        mPaint.setColor(mRingColor);
        // -90 starts the arc at the top; the 360f keeps the math in float, so 25 sweeps 90 degrees
        // and 1 sweeps 3.6.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
