/*
 * Fills a horizontal scroll view with one view per adapter item and forwards taps to a listener
 * along with the item's index. initDatas builds the views, and the listener may be set before or
 * after it, because each click reads the field only when it happens.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solrinia.t2333.ui.adapter.HSViewAdapter;

/**
 * A horizontal strip holding one view per adapter item. A tap on an item reports the item's
 * adapter position.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Null until set; taps on items are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the strip's views by the adapter's. The strip is the layout's own child, or one
     * made here when the layout gives none.
     */
    public void initDatas(HSViewAdapter adapter) {
        // A HorizontalScrollView can hold a single child, so the items go into one horizontal
        // strip rather than directly into this view.
        if (getChildCount() == 0) {
            LinearLayout strip = new LinearLayout(getContext());
            strip.setOrientation(LinearLayout.HORIZONTAL);
            addView(strip);
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        // Clearing first means a second call replaces the items instead of appending to them.
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy per iteration gives each click its own index; the third item reports 2.
            final int position = i;
            // No convertView is passed, so every call builds fresh views from the adapter.
            View view = adapter.getView(i, null, strip);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                    }
                }
            });
            strip.addView(view);
        }
    }
}
