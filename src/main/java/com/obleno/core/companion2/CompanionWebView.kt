/*
 * Sets up a WebView for companion content, with JavaScript and DOM storage on, file access off, no
 * caching, no scrollbars, and a bridge exposed to pages as HTMLOUT. Both load paths first run
 * content through CompanionContentProcessor, so loadUrl never fetches the URL itself.
 */
package com.obleno.core.companion2

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType

internal class CompanionWebView(context: Context, webClient: CompanionWebClient): WebView(context) {

    init {
        setWebViewClient(webClient)
        this.settings.javaScriptEnabled = true
        this.settings.allowFileAccess = false
        webChromeClient = WebChromeClient()
        this.settings.domStorageEnabled = true

        this.settings.defaultTextEncodingName = "UTF-8"

        this.setPadding(0, 0, 0, 0)

        this.setInitialScale(1)
        this.settings.loadWithOverviewMode = true
        this.settings.useWideViewPort = true

        // Disable the offline cache
        this.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false

        this.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE


        this.addJavascriptInterface(HtmlOutputBridge(this), "HTMLOUT")
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        // Every caller's markup is transformed by handleContent before it is displayed.
        super.loadDataWithBaseURL(baseUrl, CompanionContentProcessor.handleContent(data), mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        AdLogger.log(LogType.v, "Companion","url = $url")

        // The URL becomes the base URL, so relative references in the preprocessed markup resolve
        // against it.
        super.loadDataWithBaseURL(url, CompanionContentProcessor.preProcessStaticResource(url), "text/html; charset=UTF-8;",null, null)
    }
}
