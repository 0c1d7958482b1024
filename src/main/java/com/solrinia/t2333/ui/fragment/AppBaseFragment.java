/*
 * Reaches the fragment manager through the host activity and reports the start and end of its page
 * under getFragmentName on every resume and pause.
 */
package com.solrinia.t2333.ui.fragment;

import com.solrinia.core.fragment.BaseFragment;
import com.solrinia.core.fragment.LocalFragmentManager;
import com.solrinia.t2333.ui.activity.AppBaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * A fragment of an AppBaseActivity. Its name is the page name of the analytics, which
 * UMengUtils leaves to the pages to track.
 */
public abstract class AppBaseFragment extends BaseFragment {

    public LocalFragmentManager getLocalFragmentManager() {
        // Throws ClassCastException unless the fragment sits in an AppBaseActivity, and
        // getActivity is null while the fragment is detached.
        return ((AppBaseActivity) getActivity()).getLocalFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onPageStart is paired with an onPageEnd under the same name in onPause, so
        // getFragmentName must return a fixed value.
        MobclickAgent.onPageStart(getFragmentName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
    }

}
