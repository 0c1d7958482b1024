/*
 * The caller makes the views, and the adapter only adds them to the pager's container and removes
 * them, so each view object serves as its own page key.
 */
package com.solrinia.t2333.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager over the given views: page i is views.get(i).
 */
public class UserPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> mViews;

    public UserPagerAdapter(Context context, List<T> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = mViews.get(position);
        // A view can have only one parent, so destroyItem must have removed it before the same
        // page is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself.
        return view == object;
    }
}
