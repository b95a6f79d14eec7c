package com.bratebex.listen.utils;

import android.webkit.JavascriptInterface;

/**
 * Exposed to a WebView page, so closePanel runs on a WebView thread, not on the UI thread.
 */
public class JSInterface{

    private OnCloseFullScreenListener listener;

    public JSInterface() {
    }

    /**
     * Called from the page's JavaScript; notifies the listener so the
     * full screen panel is closed.
     */

    @JavascriptInterface
    public void closePanel(){

        // Throws if no listener has been set before the page calls this.
        listener.onClosePanel();

    }

    @JavascriptInterface
    public void setOnCloseFullScreenListener(OnCloseFullScreenListener listener) {
        this.listener = listener;
    }
}
