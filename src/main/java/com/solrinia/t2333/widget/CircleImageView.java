/*
 * An ImageView that carries the angle, index and name that CircleLayout writes while laying out
 * and rotating its children and reads back when reporting a selection. The name can also be preset
 * from a layout attribute.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrinia.t2333.R;

public class CircleImageView extends ImageView {

    /**
     * Current angle on the circle in degrees, rewritten on every layout and rotation pass.
     */
    private float angle = 0f;

    /**
     * Index of this view among the parent's children; CircleLayout copies it into selectedIndex.
     */
    private int position = 0;

    private String name;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // read the name from the layout attributes
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            // Index 0 of the CircleImageView styleable; name stays null when the attribute is
            // absent.
            name = array.getString(0);
            array.recycle();
        }
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
