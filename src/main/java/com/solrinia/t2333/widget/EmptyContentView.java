/*
 * Fills a placeholder for screens with nothing to show: an optional background colour, icon, title
 * and description, each given as a resource id. An id of zero or less leaves the background
 * unchanged and hides the icon or text view it belongs to.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinia.core.utils.ViewUtils;
import com.solrinia.t2333.R;

public class EmptyContentView extends FrameLayout {

    private View mVParent;
    private ImageView mIvEmpty;
    private TextView mTvEmptyTitle;
    private TextView mTvEmptyDesc;

    public EmptyContentView(Context context) {
        this(context, null);
    }

    public EmptyContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // A fixed id lets a parent layout find this placeholder by that id.
        setId(R.id.layout_empty_data);
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.empty_content_layout, this);
        mVParent = findViewById(R.id.ll_empty_parent);
        mTvEmptyTitle = (TextView) findViewById(R.id.tv_empty_title);
        mTvEmptyDesc = (TextView) findViewById(R.id.tv_empty_desc);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
    }

    public void setEmptyContent(int iconResId, int titleTextResId, int descTextResId) {
        // Colour 0 keeps the background from the layout.
        setEmptyContent(0, iconResId, titleTextResId, descTextResId);
    }

    public void setEmptyContent(int colorResId, int iconResId, int titleTextResId, int descTextResId) {
        if (colorResId > 0) {
            mVParent.setBackgroundColor(getContext().getResources().getColor(colorResId));
        }

        if (iconResId > 0) {
            mIvEmpty.setImageResource(iconResId);
            ViewUtils.setVisibility(mIvEmpty, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(mIvEmpty, View.GONE);
        }
        setTextResId(mTvEmptyTitle, titleTextResId);
        setTextResId(mTvEmptyDesc, descTextResId);
    }

    /**
     * Example: with title id set and description 0, the title is shown and the description is
     * hidden.
     */
    private void setTextResId(TextView textView, int textResId) {
        if (textResId > 0) {
            textView.setText(textResId);
            ViewUtils.setVisibility(textView, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(textView, View.GONE);
        }
    }
}
