/*
 * Shows the app's about screen: it fills a version label from the device properties and lets the
 * user open the agreement or privacy page in an in-app browser. onInitView stores the root view
 * first, then runs initUI before updateUI, because updateUI writes into the label that initUI
 * looks up. Taps on the two links reach onClick, which builds a page URL from the configured host
 * web URL and swaps in a BrowserFragment through the local fragment manager.
 */
package com.solrinia.t2333.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.solrinia.core.ApplicationConfig;
import com.solrinia.core.DeviceProperties;
import com.solrinia.t2333.R;
import com.solrinia.t2333.widget.TitleBarView;

public class AboutUsFragment extends BaseHomeFragment implements View.OnClickListener {

    private TextView tvVersion;
    private View     mRootView = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about_us;
    }

    @Override
    protected void onInitView(final View rootView) {
        // Assigned before the super call and the helpers, so every lookup in initUI can use it.
        mRootView = rootView;
        
        super.onInitView(rootView);
        initUI();
        updateUI();
    }

    private void initUI() {

        tvVersion = (TextView) mRootView.findViewById(R.id.tv_versions);

        mRootView.findViewById(R.id.agreement).setOnClickListener(this);
        mRootView.findViewById(R.id.privacy).setOnClickListener(this);
        
        TitleBarView titleBar = (TitleBarView)mRootView.findViewById(R.id.titlebar);      
        titleBar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {
            @Override
            public void btnClick() {
            	// The title bar's back button falls through to the activity's normal back
            	// handling.
            	getActivity().onBackPressed();
            }
        });
    }

    private void updateUI() {
        // Concatenating an empty string turns a null versionName into the text "null" instead of
        // passing null into the format.
        String version = getString(R.string.version_x, (DeviceProperties.getInstance().versionName + ""));
        tvVersion.setText(version);
    }

    private void showAgreement() {
        String domain = ApplicationConfig.getInstance().getHostWebUrl();
        // The path suffix is appended directly to the host URL with no separator handling.
        BrowserFragment browserFragment = BrowserFragment.newInstance(domain + "/agree");
        getLocalFragmentManager().replaceFragment(browserFragment);
    }

    private void showPrivacy() {
        String domain = ApplicationConfig.getInstance().getHostWebUrl();
        BrowserFragment browserFragment = BrowserFragment.newInstance(domain + "/privacy");
        getLocalFragmentManager().replaceFragment(browserFragment);
    }

    @Override
    public void onClick(View v) {
        // Only the two ids registered in initUI are handled; clicks from any other view are
        // ignored.
        switch (v.getId()) {
        case R.id.agreement:
            showAgreement();
            break;

        case R.id.privacy:
            showPrivacy();
            break;
        }
    }

    @Override
    public String getFragmentName() {
        return "AboutUsFragment";
    }
}
