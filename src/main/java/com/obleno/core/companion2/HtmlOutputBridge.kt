/*
 * Lets page scripts call processHTML; the method ignores its argument.
 */
package com.obleno.core.companion2

import android.webkit.JavascriptInterface

internal class HtmlOutputBridge(view: CompanionWebView) {
    @JavascriptInterface
    fun processHTML(html: String) {
    }
}
