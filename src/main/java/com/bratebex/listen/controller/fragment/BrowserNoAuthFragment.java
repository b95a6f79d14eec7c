package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratebex.listen.R;

/**
 * A BrowserFragment for pages outside the app's account (the support guide): the page and its
 * links open in the fragment's web view without the Authorization header BrowserFragment adds.
 */
public class BrowserNoAuthFragment extends BrowserFragment {

    public static BrowserNoAuthFragment newInstance() {
        BrowserNoAuthFragment fragment = new BrowserNoAuthFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BrowserFragment leaves the web view empty when it has no url, so it is loaded here
        String pageUrl = url;
        url = null;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        url = pageUrl;
        if (webView != null && url != null) {
            currentWebsiteURL = url;
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress >= 100 && rootView != null) {
                        View prgLoading = rootView.findViewById(R.id.prgLoading);
                        if (prgLoading != null) prgLoading.setVisibility(View.INVISIBLE);
                    }
                }
            });
            webView.loadUrl(url);
        }
        return view;
    }
}
