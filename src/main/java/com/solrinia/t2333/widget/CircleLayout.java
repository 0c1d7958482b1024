/*
 * Arranges its children evenly on a circle around a scaled center bitmap and lets the user spin
 * them by dragging; every child must be a CircleImageView. onLayout places the children starting
 * from the angle in rotation. Touch moves become angles through getTouchAngle and are passed to
 * rotateBy, which moves the children and selects the one within half a step of targetAngle. On
 * release, animateToView computes a signed start step and posts CircleRotateTask to snap the
 * selected child onto targetAngle. Radius, item size and view size are written by layout and read
 * by the touch path, so one layout must happen first.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solrinia.t2333.R;

public class CircleLayout extends ViewGroup {

    /**
     * Source image from styleable index 0; scaledBitmap is derived from it on the first draw.
     */
    private Bitmap centerBitmap;

    private Matrix scaleMatrix;

    private Bitmap scaledBitmap;

    CircleItemClickListener itemClickListener = null;

    CircleItemSelectedListener itemSelectedListener = null;

    CircleCenterClickListener centerClickListener = null;

    private GestureDetector gestureDetector;

    /**
     * Touch angle of the previous event; each move rotates by lastAngle minus the new angle.
     */
    private double lastAngle;

    int viewWidth;

    int viewHeight;

    int hoverIndex = -1;

    View selectedView = null;

    int selectedIndex = 0;

    private int maxChildWidth = 0;

    private int maxChildHeight = 0;

    int itemWidth = 0;

    int itemHeight = 0;

    private int radius = 0;

    /**
     * One flag per quadrant number; getQuadrant yields 1 to 4, so slot 0 is not set here. All
     * flags are cleared on each press.
     */
    boolean[] touchFlags;

    /**
     * False while a finger is down, true again on release.
     */
    boolean interactive = true;

    /**
     * Angle in degrees at which the next child is placed; the default of 90 puts child 0 straight
     * below the center, because screen y grows downward.
     */
    float rotation = 90.0f;
    /**
     * Angle the selected child is snapped to; init sets it to the start angle.
     */
    float targetAngle = 90f;

    boolean snapEnabled = true;

    /**
     * When false, drags do not rotate the children, and init also turns snapping off.
     */
    boolean rotatable = true;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        gestureDetector = new GestureDetector(getContext(), new CircleGestureListener(this));
        // Five slots, so quadrant numbers 1 to 4 index the array directly.
        touchFlags = new boolean[] { false, false, false, false, false };
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Circle);
            // Styleable indices: 0 is the center image, 1 the start angle, 2 snapping, 3
            // rotatable.
            rotation = array.getInt(1, 90);
            targetAngle = rotation;
            snapEnabled = array.getBoolean(2, true);
            rotatable = array.getBoolean(3, true);

            if (!rotatable) {
                snapEnabled = false;
            }

            if (centerBitmap == null) {
                int resId = array.getResourceId(0, -1);
                if (resId != -1) {
                    centerBitmap = BitmapFactory.decodeResource(getResources(), resId);
                }
            }
            array.recycle();

            if (scaleMatrix == null) {
                scaleMatrix = new Matrix();
            } else {
                scaleMatrix.reset();
            }
            // A ViewGroup skips onDraw unless this is cleared, so without it the center bitmap
            // would not show; it is cleared only when attributes were given.
            setWillNotDraw(false);
        }
    }

    public View getSelectedItem() {
        // selectedIndex starts at 0, so this returns the first child before any selection.
        if (selectedIndex >= 0) {
            return getChildAt(selectedIndex);
        } else {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewHeight = getHeight();
        viewWidth = getWidth();
        if (centerBitmap != null) {

            // The scaled copy is made only once, on the first draw that has a bitmap, so later
            // radius changes do not rescale it.
            if (scaledBitmap == null) {
                scaleMatrix = new Matrix();

                // The bitmap is scaled to a square of side 2 × (radius + itemWidth/4). With radius
                // 120 and itemWidth 80 the side is 280 px, so a 560 px source gets a factor of
                // 0.5.
                float scaleW = (float) ((radius + itemWidth / 4) * 2) / (float) centerBitmap.getWidth();
                float scaleH = (float) ((radius + itemWidth / 4) * 2) / (float) centerBitmap.getHeight();

                scaleMatrix.postScale(scaleW, scaleH);
                scaledBitmap = Bitmap.createBitmap(centerBitmap, 0, 0, centerBitmap.getWidth(),
                        centerBitmap.getHeight(), scaleMatrix, false);

            }
            if (scaledBitmap != null) {

                // Centers the bitmap in the view, using the size read just above.
                int left = (viewWidth - scaledBitmap.getWidth()) / 2;
                int top = (viewHeight - scaledBitmap.getHeight()) / 2;
                canvas.rotate(0, viewWidth / 2, viewHeight / 2);
                canvas.drawBitmap(scaledBitmap, left, top, null);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxChildWidth = 0;
        maxChildHeight = 0;
        // Measure once to find the maximum child size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.AT_MOST);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Measure again for each child to be exactly the same size.
        childWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
        childHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        // The layout asks for the size of its largest child, resolved against the parent's spec.
        setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec),
                resolveSize(maxChildHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        final int count = getChildCount();
        // radius of the circle
        // reserve space for the children
        radius = width <= height ? width / 3 : height / 3;
        // Kept for rotateBy and touch angles, which run between layouts.
        viewWidth = width;
        viewHeight = height;

        itemWidth = (int) (radius / 1.5);
        itemHeight = (int) (radius / 1.5);
        // 5 children give 72 degrees per step, 7 give 51.43. With no children the loop is empty.
        final float angle = 360f / getChildCount();
        for (int i = 0; i < count; i++) {
            // The cast requires every child to be a CircleImageView.
            final CircleImageView child = (CircleImageView) getChildAt(i);
            if (child.getVisibility() != GONE) {

                // Wraps the angle into 0..360 before each child, so the stored angles stay in that
                // range.
                if (rotation > 360) {
                    rotation -= 360;
                } else if (rotation < 0) {
                    rotation += 360;
                }
                child.setAngle(rotation);
                child.setPosition(i);
                // Places the item's center on the circle. At angle 0, a 360 px wide layout with
                // radius 120 and 80 px items gets a left edge of 180 - 40 + 120 = 260. Because y
                // grows downward, increasing angles run clockwise on screen.
                final int childLeft = Math.round((float) (width / 2 - itemWidth / 2 + radius
                        * Math.cos(Math.toRadians(rotation))));
                final int childTop = Math.round((float) (height / 2 - itemHeight / 2 + radius
                        * Math.sin(Math.toRadians(rotation))));
                child.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemHeight);
                rotation += angle;
            }
        }
    }

    /**
     * Shifts every child by degrees and lays them out again directly, without requesting a new
     * layout. While walking the children, it marks as selected the one within half a step of
     * targetAngle. With 5 children the window is 36 degrees either side, so a child at 100 is
     * selected when targetAngle is 90. The angle difference is not wrapped, so a child at 355 is
     * not matched against a target of 10.
     */
    private void rotateBy(final float degrees) {
        int count = getChildCount();
        float percAngle = 360f / count;
        rotation += degrees;
        if (rotation > 360) {
            rotation -= 360;
        } else if (rotation < 0) {
            rotation += 360;
        }
        for (int i = 0; i < count; i++) {
            if (rotation > 360) {
                rotation -= 360;
            } else if (rotation < 0) {
                rotation += 360;
            }
            final CircleImageView child = (CircleImageView) getChildAt(i);
            if (child.getVisibility() != GONE) {
                // This uses the size saved by the last layout.
                final int childLeft = Math.round((float) (viewWidth / 2 - itemWidth / 2 + radius
                        * Math.cos(Math.toRadians(rotation))));
                final int childTop = Math.round((float) (viewHeight / 2 - itemHeight / 2 + radius
                        * Math.sin(Math.toRadians(rotation))));
                child.setAngle(rotation);
                if (Math.abs(rotation - targetAngle) < percAngle / 2) {
                    if (selectedIndex != child.getPosition()) {
                        selectedIndex = child.getPosition();
                        // selectedIndex changes even when no listener is set or snapping is off;
                        // only the callback depends on them.
                        if (itemSelectedListener != null && snapEnabled) {
                            itemSelectedListener.onItemSelected(child, selectedIndex, child.getId(), child.getName());
                        }
                    }
                }

                child.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemHeight);
                rotation += percAngle;
            }
        }
    }

    /**
     * Converts a touch point to degrees counterclockwise from the right of the center, with y
     * flipped so that up is positive. asin gives -90..90, and the quadrant turns that into 180
     * minus it on the left half and 360 plus it on the lower right. A point straight above the
     * center gives 90, and one 45 degrees below the right axis gives 315.
     */
    private double getTouchAngle(double xTouch, double yTouch) {
        double x = xTouch - (viewWidth / 2d);
        double y = viewHeight - yTouch - (viewHeight / 2d);
        switch (getQuadrant(x, y)) {
        case 1:
            return Math.asin(y / Math.hypot(x, y)) * 180d / Math.PI;
        case 2:
        case 3:
            return 180d - Math.asin(y / Math.hypot(x, y)) * 180d / Math.PI;
        case 4:
            return 360d + Math.asin(y / Math.hypot(x, y)) * 180d / Math.PI;
        default:
            return 0;
        }
    }

    /**
     * Points on an axis count toward the positive side, so (0,0) is quadrant 1.
     */
    static int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (rotatable) {
            switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                double x = event.getX();
                double y = event.getY();

                double currentAngle = getTouchAngle(x,y);
                // Touch angles grow counterclockwise while layout angles grow clockwise on screen,
                // so last minus current keeps the items following the finger.
                rotateBy((float) (lastAngle - currentAngle));
                lastAngle = currentAngle;
                break;

            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < touchFlags.length; i++) {
                    touchFlags[i] = false;
                }
                interactive = false;
                lastAngle = getTouchAngle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                interactive = true;
                // On release, the child at selectedIndex is snapped onto targetAngle.
                CircleImageView selectedChild = (CircleImageView) getChildAt(selectedIndex);
                animateToView(selectedChild, false);
                break;
            }

        }

        // This runs for every event, rotatable or not, so the gesture detector sees taps even when
        // rotation is off.
        int quadrant = getQuadrant(event.getX() - (viewWidth / 2), viewHeight - event.getY() - (viewHeight / 2));
        touchFlags[quadrant] = true;
        gestureDetector.onTouchEvent(event);
        // Consumes every event while enabled, so the layout keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * Does nothing unless snapping is on. The distance is targetAngle minus the child's angle,
     * wrapped to 0..360 and then taken the short way, so 270 becomes 90 in the negative direction.
     * The loop adds steps of from/75, growing from by 6.66% each time, until they cover the
     * distance. The last from, signed by direction, is handed to CircleRotateTask; a child already
     * on target skips the loop and passes 1.0.
     */
    private void animateToView(CircleImageView child, boolean jump) {
        if (snapEnabled) {
            float from = 1.0f;
            float targetRotation = targetAngle - child.getAngle();
            if (targetRotation < 0) {
                targetRotation += 360;
            }
            float currentRotation = 0;

            int direction = 1;
            if (targetRotation > 180) {
                direction = -1;
                targetRotation = 360 - targetRotation;
            }

            while (currentRotation < targetRotation) {
                currentRotation += from / 75f;
                from *= 1.0666f;
            }

            CircleRotateTask task = new CircleRotateTask(this, direction * from, !jump);
            post(task);

        }
    }

    // gets the corresponding child view for a click event
    private int findChildAt(float x, float y) {
        // Returns the first child whose bounds strictly contain the point, or -1 if none does.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getLeft() < x && child.getRight() > x & child.getTop() < y && child.getBottom() > y) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(CircleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemSelectedListener(CircleItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setOnCenterClickListener(CircleCenterClickListener centerClickListener) {
        this.centerClickListener = centerClickListener;
    }

}
