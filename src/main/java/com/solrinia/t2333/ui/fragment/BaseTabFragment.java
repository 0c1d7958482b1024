/*
 * Base for two-tab screens where a TabHeader sits above a CViewPager inside a PushUpLayout.
 * Subclasses supply the layout and pager ids and a push-state provider for each page. onInitView
 * wires the header buttons to selectTab and registers this fragment as the PushUpLayout's scroll
 * listener, so it must run before setPagers or selectTab use the views. Whether the page changes
 * by swipe, through the page listener, or by tap, through selectTab, updateTab keeps the header
 * highlight and the layout's provider matched to the current page.
 */
package com.solrinia.t2333.ui.fragment;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solrinia.t2333.R;
import com.solrinia.t2333.ui.adapter.UserPagerAdapter;
import com.solrinia.t2333.widget.CViewPager;
import com.solrinia.t2333.widget.PushUpLayout;
import com.solrinia.t2333.widget.TabHeader;

import java.util.List;

/**
 * T is the view type of each page passed to UserPagerAdapter.
 */
public abstract class BaseTabFragment<T extends View> extends AppBaseFragment implements PushUpLayout.OnScrollChangeListener {

    protected PushUpLayout mPushUpLayout;
    protected CViewPager   mPager;
    protected TabHeader    mTabHeader;
    /**
     * Page indexes of the two tabs; the header's left and right buttons map to these.
     */
    protected static final int POSITION_TAB_LEFT = 0;
    protected static final int POSITION_TAB_RIGHT = 1;
    public Resources     mRes;

    protected abstract int getPushUpLayoutId();

    protected abstract int getCViewPagerId();

    public abstract PushUpLayout.PushStateProvider getPushStateProvider(int position);

    /**
     * Only onPageSelected is used, so swiping between pages updates the header and provider the
     * same way a tap does.
     */
    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        mRes = getResources();
        mPushUpLayout = (PushUpLayout) view.findViewById(getPushUpLayoutId());
        mPager = (CViewPager) view.findViewById(getCViewPagerId());
        // This id is fixed rather than supplied by subclasses, so every subclass layout needs a
        // view with R.id.pul_sticky_header.
        mTabHeader = (TabHeader) view.findViewById(R.id.pul_sticky_header);
        mTabHeader.setonLeftBtnClickListener(new TabHeader.LeftClick() {
            @Override
            public void Click() {
                selectTab(POSITION_TAB_LEFT);
            }
        });
        
        mTabHeader.setonRightBtnClickListener(new TabHeader.RightClick() {
            @Override
            public void Click() {
                selectTab(POSITION_TAB_RIGHT);
            }
        });
        // Concrete subclasses supply the scroll callback this registration relies on.
        mPushUpLayout.setOnScrollChangeListener(this);
    }

    public void setPagers(List<T> pagers) {
        // A null list leaves the pager with no adapter and no page listener.
        if (pagers != null) {
            mPager.setAdapter(new UserPagerAdapter<T>(getActivity(), pagers));
            mPager.addOnPageChangeListener(mChangeListener);
        }
    }

    public void selectTab(int position) {
        // Tapping the tab already shown does not move the pager; it only installs that page's
        // provider if the layout has none yet.
        if (mPager.getCurrentItem() == position) {
            if (mPushUpLayout.getPushStateProvider() == null) {
                mPushUpLayout.setPushStateProvider(getPushStateProvider(position));
            }
        } else {
            mPager.setCurrentItem(position, true);
            // The header is updated right away; the page listener may then call updateTab for the
            // same position, which just sets the same state again.
            updateTab(position);
        }
    }

    private void updateTab(final int position) {
        // Any position other than 0 is treated as the right tab.
        if (position == POSITION_TAB_LEFT) {
            mTabHeader.setLeftSelected(true);
        } else {
            mTabHeader.setLeftSelected(false);
        }

        mPushUpLayout.setPushStateProvider(getPushStateProvider(position));
    }
    
    public void setMaxPushHeight(int heightMax){
    	mPushUpLayout.setMaxPushHeight(heightMax);
    }
}
