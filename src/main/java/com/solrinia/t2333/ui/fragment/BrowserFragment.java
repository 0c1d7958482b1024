/*
 * newInstance puts the url in the arguments and onInitView reads it back once the layout exists,
 * so the fragment must be created through newInstance or getArguments is null. The chrome client
 * drives the progress bar and the title bar from the page. The plain WebViewClient keeps link
 * clicks inside this WebView instead of handing them to another app.
 */
package com.solrinia.t2333.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrinia.t2333.R;
import com.solrinia.t2333.widget.TitleBarView;

/**
 * Shows a web page in the app, with the page's title and a progress bar while it loads.
 */
public class BrowserFragment extends BaseHomeFragment {

    private static final String ARG_URL = "url";

    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_browser;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        final TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.titlebar);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        WebView webView = (WebView) rootView.findViewById(R.id.web_view);
        titleBar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {
            @Override
            public void btnClick() {
                gotoBack();
            }
        });
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden only at 100, so it shows again when a later load starts below
                // 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title follows the page and is replaced on each new page.
                titleBar.setTitleTxt(title);
            }
        });
        webView.loadUrl(getArguments().getString(ARG_URL));
    }

    @Override
    public String getFragmentName() {
        // A fixed name, used by AppBaseFragment as the analytics page name.
        return "BrowserFragment";
    }

}
