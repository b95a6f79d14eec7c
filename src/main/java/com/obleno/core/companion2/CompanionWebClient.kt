package com.obleno.core.companion2

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.companion.CompanionViewListenerAdapter
import java.lang.ref.WeakReference

class CompanionWebClient: WebViewClient() {
    companion object {
        const val TAG = "AdCompanionWebClient"
    }

    /**
     * Set when a redirect happens before the first page finishes. onPageFinished then ignores the
     * next finish, so a content-loaded event is not reported for the intermediate page.
     */
    internal var redirect: Boolean = false
    internal var listener: WeakReference<CompanionEventListener?>? = null

    private var loadFailed: Boolean = false
    private var currentUrl: String? = null

    /**
     * Starts as true, so the very first URL override is not treated as a redirect.
     */
    private var pageFinished = true

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if(!pageFinished) {
            // we only get this call before onPageFinished if the in-webview redirection occurred on the first page
            // (that includes javascript redirection, viewing a pdf file by Google Docs etc.)
            // for intent and external redirection (tel:// etc.) this will occur BEFORE onPageStarted
            redirect = true
        }
        pageFinished = false

        (listener?.get() as CompanionViewListenerAdapter?)?.view?.handleClickThrough(request.url)


        // Every navigation is handed to the view as a click and kept out of this WebView.
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if(!pageFinished) {
            // we only get this call before onPageFinished if the in-webview redirection occurred on the first page
            // (that includes javascript redirection, viewing a pdf file by Google Docs etc.)
            // for intent and external redirection (tel:// etc.) this will occur BEFORE onPageStarted
            redirect = true
        }
        pageFinished = false

        if(url != null) {
            (listener?.get() as CompanionViewListenerAdapter?)?.view?.handleClickThrough(Uri.parse(url))
        }

        return true
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loadFailed = false
        currentUrl = url
        pageFinished = false
        (listener?.get() as CompanionViewListenerAdapter?)?.onContentStartedLoading()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        AdLogger.log(LogType.e, TAG,"onPageFinished " + this.toString() + " " + url)
        // On a real finish, content-loaded is reported only if no error was seen since
        // onPageStarted, and the per-page state is reset afterwards.
        if (!redirect) {
            pageFinished = true
            if(!loadFailed) {
                (listener?.get() as CompanionViewListenerAdapter?)?.onContentLoaded()
            }
            currentUrl = null
            loadFailed = false
        } else {
            redirect = false
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        if(request?.isForMainFrame == true) {
            loadFailed = true
            (listener?.get() as CompanionViewListenerAdapter?)?.onContentFailedToLoad(error?.errorCode, error?.description?.toString())
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, response)
        val requestUrl = request?.url?.toString()
        // Only HTTP errors for the page's own URL count as a load failure. Errors on sub-resources
        // are ignored.
        if(requestUrl == currentUrl) {
            loadFailed = true
            (listener?.get() as CompanionViewListenerAdapter?)?.onContentFailedToLoad(response?.statusCode, response?.reasonPhrase)
        }
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail
    ): Boolean {
        var message = "System killed the WebView rendering process to reclaim memory. Recreating..., "
        if (detail.didCrash()) {
            message = "WebView rendering process crashed!"
        }
        AdLogger.log(LogType.e, TAG,message)
        (listener?.get() as CompanionViewListenerAdapter?)?.onRenderProcessGone(detail.didCrash())
        // Returning true tells WebView the app handled the lost renderer, so the app process is
        // not killed. The listener is told whether it was a crash.
        return true
    }
}
