/*
 * Base fragment that keeps its inflated view when the fragment's view is re-created. The first
 * onCreateView inflates the layout and wraps it in a RequestExecutor when the subclass is an
 * IRequestFragment. It then runs onInitView and starts the first load. Later calls return the same
 * view, and the cached view is dropped only in onDestroy.
 */
package com.solrinia.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrinia.core.helper.IRequestFragment;
import com.solrinia.core.helper.RequestExecutor;

/**
 * Inflates getLayoutResId() once per creation and calls onInitView once, so a fragment that is
 * detached and attached again keeps its views and state. A fragment that implements
 * IRequestFragment gets a RequestExecutor over its views and onLoadData() after onInitView.
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;

    private RequestExecutor mRequestExecutor;

    protected abstract int getLayoutResId();

    /**
     * Also the tag under which LocalFragmentManager adds the fragment.
     */
    public abstract String getFragmentName();

    protected void onInitView(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call, after detach and attach, returns the cached view. That view is first
        // taken out of any old parent, because a view that still has a parent can't be added to
        // the new container.
        if (mRootView == null) {
            View content = inflater.inflate(getLayoutResId(), container, false);
            mRootView = content;
            // The executor wraps the content in a frame with loading and failed views, and that
            // frame becomes the fragment's view.
            if (this instanceof IRequestFragment) {
                mRequestExecutor = new RequestExecutor((IRequestFragment) this, content);
                mRootView = mRequestExecutor.getView();
            }
            // Receives the inflated layout, not the wrapper, so findViewById finds the subclass's
            // own views.
            onInitView(content);
            // The load starts after onInitView so the views it fills already exist. It runs once
            // per creation; a retry comes from a tap on the failed view.
            if (mRequestExecutor != null) {
                ((IRequestFragment) this).onLoadData();
            }
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removed for good: added again, it inflates and initialises anew
        mRootView = null;
    }

    /**
     * Returns the wrapper frame when a RequestExecutor exists, otherwise the inflated layout. It
     * is null before the first onCreateView and after onDestroy.
     */
    public View getRootView() {
        return mRootView;
    }

    protected RequestExecutor getRequestExecutor() {
        return mRequestExecutor;
    }

    protected void gotoBack() {
        getActivity().onBackPressed();
    }

    /**
     * Returns true when the fragment handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

}
