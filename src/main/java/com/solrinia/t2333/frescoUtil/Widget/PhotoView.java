/*
 * All zoom and pan live in mMatrix, which onDraw applies to the canvas around the normal drawee
 * drawing. ScaleDragDetector turns touches into onScale and onDrag calls, and each change to
 * mMatrix is followed by keepInside, which shifts the picture back so it still covers the view.
 * setImageUri resets the matrix before switching controller, so a new picture starts unzoomed.
 * Progress from the drawee's progress bar goes to whatever listener is set at that moment.
 */
package com.solrinia.t2333.frescoUtil.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.t2333.frescoUtil.gestures.OnGestureListener;
import com.solrinia.t2333.frescoUtil.gestures.ScaleDragDetector;

/**
 * A drawee view whose picture can be pinched to zoom (1x to 3x) and dragged while zoomed. The
 * picture never leaves a gap at an edge. Download progress goes to the ImageDownloadListener.
 */
public class PhotoView extends SimpleDraweeView implements OnGestureListener {

    private static final float MAX_SCALE = 3f;

    /**
     * Scale and translation applied to the whole drawing; the identity matrix means 1x with no
     * shift.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private ScaleDragDetector mDetector;
    private ImageDownloadListener mImageDownloadListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new ScaleDragDetector(context);
        mDetector.setOnGestureListener(this);
        // The inner listener reads mImageDownloadListener on each update, so a listener set after
        // construction, or none at all, still works.
        getHierarchy().setProgressBarImage(new CustomProgressbarDrawable(new ImageDownloadListener() {
            @Override
            public void onUpdate(int percentage) {
                if (mImageDownloadListener != null) {
                    mImageDownloadListener.onUpdate(percentage);
                }
            }
        }));
    }

    public void setImageUri(String url) {
        mMatrix.reset();
        invalidate();
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(getController())
                .build());
    }

    public void setImageDownloadListener(ImageDownloadListener listener) {
        mImageDownloadListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the drawee's own touch handling still sees every event; the result
        // is the detector's, which always claims the event.
        super.onTouchEvent(event);
        return mDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restoreToCount keep the matrix from affecting anything drawn after the picture.
        int count = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void onDrag(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        keepInside();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The target scale is clamped to 1x through 3x, and the matrix is scaled by target over
        // scale, so the result lands exactly on the target. Example: at 2.5x a factor of 1.5 asks
        // for 3.75, which is clamped to 3, so postScale gets 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInside();
    }

    /**
     * While zoomed, a pager around this view must not take a drag that still moves the picture.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        mapViewRect();
        // mRect is the view's bounds after the matrix; a left edge below 0 means more picture lies
        // to the left. At 1x mRect equals the view, so both tests fail and the pager may scroll.
        return direction < 0 ? mRect.left < 0 : mRect.right > getWidth();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The matrix only scales and translates and never rotates, so MSCALE_X is the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    private void mapViewRect() {
        mRect.set(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(mRect);
    }

    // Moves the zoomed view back so that it covers the whole view.
    private void keepInside() {
        mapViewRect();
        // Example: a view 100 wide at 2x, dragged so the rect spans -150 to 50; right is below
        // 100, so dx is 50, which moves the rect to -100 to 100.
        float dx = mRect.left > 0 ? -mRect.left : mRect.right < getWidth() ? getWidth() - mRect.right : 0;
        float dy = mRect.top > 0 ? -mRect.top : mRect.bottom < getHeight() ? getHeight() - mRect.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }
}
