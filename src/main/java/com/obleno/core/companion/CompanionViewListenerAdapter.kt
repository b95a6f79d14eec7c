/*
 * Adapts CompanionEventListener callbacks onto an AdCompanionView. It updates the view's model,
 * ready flag and web views, and passes each event on to the view's optional listener. With no
 * listener set, only the view's own state changes.
 */
package com.obleno.core.companion

import android.net.Uri
import com.ad.core.companion.AdCompanionView
import com.obleno.core.companion2.CompanionEventListener

internal class CompanionViewListenerAdapter(internal val view: AdCompanionView) : CompanionEventListener {
    override fun onClick(url: Uri) {
        this.view.handleClickThrough(url)
    }

    override fun onContentFailedToLoad(errorCode : Int?, errorMessage :String?) {
        // The model is told of the failure first; the listener then gets an Error built from the
        // message, which may be null.
        this.view.companionModel.onContentFailedToLoad(errorCode, errorMessage)
        this.view.listener?.let { listener ->
            listener.didFailToDisplayAd(this.view, Error(errorMessage))
        }
    }

    override fun onContentLoaded() {
        this.view.ready = true
        this.view.notifyDisplayIfVisible()
    }

    override fun onContentStartedLoading() {
        this.view.listener?.let { listener ->
            listener.willLoadAd(this.view)
        }
    }

    override fun onRenderProcessGone(didCrash: Boolean) {
        // Both web views are detached and set to null before the listener hears that the render
        // process is gone.
        this.view.removeView(this.view.frontWebView)
        this.view.frontWebView = null
        this.view.removeView(this.view.backWebView)
        this.view.backWebView = null
        this.view.listener?.let { listener ->
            listener.onRenderProcessGone(this.view, didCrash)
        }
    }
}
