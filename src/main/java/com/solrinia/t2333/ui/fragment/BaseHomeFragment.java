/*
 * Subclasses override isShowBottomBar to keep the bar; in any other host activity the bar is left
 * alone.
 */
package com.solrinia.t2333.ui.fragment;

import com.solrinia.t2333.ui.activity.MainActivity;

/**
 * A screen of MainActivity. When shown it shows or hides MainActivity's bottom bar.
 */
public abstract class BaseHomeFragment extends AppBaseFragment {

    /**
     * By default the bar is hidden.
     */
    protected boolean isShowBottomBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateBottomBar(isShowBottomBar());
        }
    }

}
