/*
 * Draws a toggle entirely in onDraw from a single thumb position between 0 and 1. CompoundButton
 * keeps the checked state and toggles it on click through setChecked, which moves the position.
 * Before the view is attached and laid out, the position jumps at once; afterwards a 150 ms
 * ValueAnimator slides it and redraws every frame.
 */
package com.solrinia.t2333.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solrinia.t2333.R;

/**
 * An on/off toggle drawn by itself: a rounded track and a round thumb that slides to the right
 * when checked.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Wanted size in dp, used by onMeasure when the parent allows it.
     */
    private static final int WIDTH_DP = 50;
    private static final int HEIGHT_DP = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    // 0 = off, 1 = on.
    private float mThumbPos;
    private int mOnColor;
    private ValueAnimator mAnimator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A CompoundButton with no style isn't clickable, and a click is what toggles it.
        setClickable(true);
        // Matches the thumb to the checked state the base constructor already read, before any
        // drawing.
        mThumbPos = isChecked() ? 1 : 0;
        mOnColor = getResources().getColor(R.color.main_yellow);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        float target = checked ? 1 : 0;
        // Stopping a running slide lets the new one start from where the thumb is now, so
        // reversing at 0.4 animates from 0.4 to 0.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // During construction, or before the first layout, there is nothing visible to animate, so
        // the thumb is placed directly.
        if (!isAttachedToWindow() || getWidth() == 0) {
            mThumbPos = target;
            return;
        }
        // The duration is the same whatever distance is left to go.
        mAnimator = ValueAnimator.ofFloat(mThumbPos, target).setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbPos = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 3 this asks for 150 x 90 px; resolveSize still honors exact and at-most
        // specs.
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half the height as corner radius turns both ends of the track into semicircles.
        float r = h / 2;
        mTrack.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);

        // The track color changes at the midpoint of the slide rather than blending.
        mPaint.setColor(mThumbPos > 0.5f ? mOnColor : Color.LTGRAY);
        canvas.drawRoundRect(mTrack, r, r, mPaint);

        float inset = h / 10;
        // The center runs from left + r to left + w - r; with w = 150 and h = 90, r is 45, so at
        // 0.5 it sits 75 px in.
        float cx = mTrack.left + r + (w - 2 * r) * mThumbPos;
        mPaint.setColor(Color.WHITE);
        // The thumb is inset by a tenth of the height; with h = 90 its radius is 45 - 9 = 36.
        canvas.drawCircle(cx, mTrack.centerY(), r - inset, mPaint);
    }
}
