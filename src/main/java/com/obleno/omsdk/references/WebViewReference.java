/*
 * Weak reference to a WebView, so holding it does not keep the WebView alive.
 */
package com.obleno.omsdk.references;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewReference extends WeakReference<WebView> {
    public WebViewReference(final WebView t) {
        super(t);
    }
}
