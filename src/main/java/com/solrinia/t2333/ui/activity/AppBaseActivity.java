/*
 * onCreate builds the LocalFragmentManager, so subclasses and fragments may call
 * getLocalFragmentManager only after super.onCreate. Back first asks the current fragment, then
 * pops the fragment back stack, and only after that leaves the activity. onResume and onPause
 * report the activity's session to Umeng analytics.
 */
package com.solrinia.t2333.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solrinia.core.fragment.BaseFragment;
import com.solrinia.core.fragment.LocalFragmentManager;
import com.umeng.analytics.MobclickAgent;

/**
 * An activity whose screens are fragments in the container getContentResId(), managed by a
 * LocalFragmentManager. Results of activities started by the activity itself are handed to the
 * current fragment.
 */
public abstract class AppBaseActivity extends FragmentActivity {

    /**
     * Null until onCreate; fragments reach it through getLocalFragmentManager.
     */
    protected LocalFragmentManager mLocalFragmentManager;

    protected abstract int getContentResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalFragmentManager = new LocalFragmentManager(this, getContentResId());
    }

    public LocalFragmentManager getLocalFragmentManager() {
        return mLocalFragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The order of the short-circuit matters: a fragment that handles Back stops the pop, and
        // the activity handles Back only when neither did.
        if (!mLocalFragmentManager.performBackPressed() && !mLocalFragmentManager.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a fragment itself carry its index in the upper bits and were
        // delivered to it by super.
        BaseFragment current = mLocalFragmentManager.getCurrentFragment();
        // Example: the activity's own request 102 gives 102 >> 16 = 0 and is forwarded, while a
        // fragment-started request such as 0x10066 gives 1 and is skipped.
        if ((requestCode >> 16) == 0 && current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

}
