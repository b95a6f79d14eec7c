/*
 * Shows a companion ad inside a FrameLayout using two web views as a double buffer. New content
 * always loads into the web view that is not current, and the two are swapped once the view is
 * confirmed on screen. CompanionModel is initialized on attach and reports back through the
 * listener methods, so onInitializationFinished must run before any registration happens. After
 * that, registration follows visibility, alpha and size. Layout params scale the content to fit
 * the view, and touches on static resources open the click-through.
 */
package com.ad.core.companion

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import com.ad.core.AdSDK
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.companion.CompanionViewListenerAdapter
import com.obleno.core.companion2.CompanionEventListener
import com.obleno.core.companion2.CompanionModel
import com.obleno.core.companion2.CompanionWebClient
import com.obleno.core.companion2.CompanionWebView
import com.obleno.core.utils.DensityUtils
import java.lang.ref.WeakReference
import kotlin.math.min

class AdCompanionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), AdCompanionModelInterface.Listener {
    /**
     * Callbacks to the host; when shouldOverrideClickThrough returns true, no external activity is
     * started and willLeaveApplication is not sent.
     */
    interface Listener {
        fun didDisplayAd(adCompanionView: AdCompanionView)
        fun didEndDisplay(adCompanionView: AdCompanionView)
        fun didFailToDisplayAd(adCompanionView: AdCompanionView, error: Error)
        fun willLeaveApplication(adCompanionView: AdCompanionView)
        fun willLoadAd(adCompanionView: AdCompanionView)
        fun onRenderProcessGone(adCompanionView: AdCompanionView, didCrash: Boolean)
        fun shouldOverrideClickThrough(adCompanionView: AdCompanionView, uri: Uri): Boolean
    }

    var listener: Listener? = null
    /**
     * Set when a display is reported; clearContent uses it so didEndDisplay fires only once per
     * displayed ad.
     */
    private var adDisplayed = false
    /**
     * Gates notifyDisplayIfVisible; clearContent resets it only when an ad had been displayed.
     */
    internal var ready = false

    /**
     * Limits display reporting to once per loaded content; onUpdate clears it after each load.
     */
    private var displayTracked = false

    /**
     * Only STATIC content gets click-through handling from intercepted touches.
     */
    private var staticResource = false

    @VisibleForTesting
    internal var clickThroughUrlString: String? = null

    /**
     * Value in dp that updateLayoutParams converts to px; null or non-positive falls back to
     * filling the parent.
     */
    @VisibleForTesting
    internal var contentWidth: Int? = null

    @VisibleForTesting
    internal var contentHeight: Int? = null

    /**
     * Tracks whether companionModel.register() succeeded, so a failed register is retried on the
     * next refresh.
     */
    @VisibleForTesting
    internal var isRegistered = false

    /**
     * Until this is true, refreshRegistration does nothing.
     */
    @VisibleForTesting
    internal var ipcInitializationDone = false

    /**
     * Each instance takes the next value of the shared counter, starting at 1.
     */
    val companionId = ++instanceCount
    /**
     * Fill-parent params used at start, as the fallback when no content size is known, and when
     * clearing.
     */
    private val contentLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    @VisibleForTesting
    internal val companionModel = CompanionModel(companionId)

    @VisibleForTesting
    internal val webClientListener: CompanionEventListener = CompanionViewListenerAdapter(this)

    @VisibleForTesting
    internal var optimizeCompanionDisplay = true

    /**
     * Property initializers run in order, so webClientListener must be declared above the web
     * views that capture it in createWebView. The web view is null if construction threw, which is
     * why every use is null-safe.
     */
    @VisibleForTesting
    internal var frontWebView: CompanionWebView? = createWebView(context)

    @VisibleForTesting
    internal var backWebView: CompanionWebView? = createWebView(context)
    /**
     * The web view shown, or last shown; the load methods write to the other one.
     */
    private var currentWebView: CompanionWebView? = null

    /**
     * In optimized mode, the web views start GONE and are only added as children in onUpdate.
     * Otherwise both are added now and hidden with alpha 0.
     */
    init {
        companionModel.setListener(this)
        frontWebView?.layoutParams = contentLayoutParams
        backWebView?.layoutParams = contentLayoutParams
        if (AdSDK.optimizeCompanionDisplay) {
            optimizeCompanionDisplay = true
            backWebView?.visibility = GONE
            frontWebView?.visibility = GONE
        } else {
            optimizeCompanionDisplay = false
            frontWebView?.alpha = 0f
            backWebView?.alpha = 0f
        }
        frontWebView?.setBackgroundColor(Color.TRANSPARENT)
        backWebView?.setBackgroundColor(Color.TRANSPARENT)
        // With back as current, the first load goes to the front view.
        currentWebView = backWebView
        if (!optimizeCompanionDisplay) {
            frontWebView?.also { addView(it) }
            backWebView?.also { addView(it) }
        }

        // A white background is applied only when no attribute is named exactly "background".
        val hasBackground = attrs?.let { attributeSet ->
            for (i in 0 until attributeSet.attributeCount) {
                if (attributeSet.getAttributeName(i).equals("background", ignoreCase = false)) {
                    return@let true
                }
            }
            false
        } ?: false
        if (!hasBackground) {
            this.setBackgroundColor(Color.WHITE)
        }
    }

    private fun createWebView(context: Context): CompanionWebView? {
        val mWebClient = CompanionWebClient()
        mWebClient.listener = WeakReference<CompanionEventListener?>(webClientListener)
        var webView: CompanionWebView? = null
        try {
            webView = CompanionWebView(context, mWebClient)
        } catch (e: Exception) {
            AdLogger.log(LogType.e, "AdCompanionWebView", "exception $e")
        }
        return webView
    }

    /**
     * A view counts as visible only if it is shown, its alpha is above 0 and both sizes are
     * positive. While visible, every call asks the model for new data. Registration and
     * unregistration each happen once per change of state.
     */
    private fun refreshRegistration() {
        if (ipcInitializationDone) {
            val visible = isShown && alpha > 0 && width > 0 && height > 0
            if (visible) {
                companionModel.checkForNewData()
                if (!isRegistered) {
                    isRegistered = companionModel.register()
                }
            } else if (isRegistered) {
                isRegistered = false
                companionModel.unregister()
            }
        }
    }

    /**
     * Unregisters unconditionally and releases the model; called on detach.
     */
    fun lifecycleOnDestroy() {
        isRegistered = false
        companionModel.unregister()
        companionModel.cleanup()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The model answers through onInitializationFinished, which enables registration.
        companionModel.initialize()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleOnDestroy()
    }

    override fun onInitializationFinished(companionId: Int) {
        ipcInitializationDone = true
        refreshRegistration()
    }

    /**
     * Does nothing unless shouldUpdate is true. The click-through is stored before the null
     * checks, and a missing resource or type clears the content. The resource is then loaded into
     * the hidden web view, and displayTracked is reset so the next visibility check reports and
     * swaps.
     */
    override fun onUpdate(
        companionId: Int,
        shouldUpdate: Boolean,
        companionResource: String?,
        companionResourceType: CompanionResourceType?,
        companionClickThrough: String?,
        companionWidth: Int?,
        companionHeight: Int?
    ) {
        AdLogger.log(
            LogType.d,
            "AdCompanionView",
            "onUpdate: [" + this.companionId + "] companionResourceType = " + companionResourceType
        )
        if (shouldUpdate) {
            clickThroughUrlString = companionClickThrough?.trim()
            companionResource ?: run {
                clearContent()
                return
            }
            companionResourceType ?: run {
                clearContent()
                return
            }

            contentWidth = companionWidth
            contentHeight = companionHeight
            // In optimized mode, clearContent removes all children, so they are re-added here
            // before loading.
            if (optimizeCompanionDisplay && childCount == 0) {
                frontWebView?.also { addView(it) }
                backWebView?.also { addView(it) }
            }
            updateLayoutParams(width, height)
            staticResource = false
            when (companionResourceType) {
                CompanionResourceType.STATIC -> {
                    staticResource = true
                    loadUrl(companionResource)
                }

                CompanionResourceType.HTML -> loadHtmlData(companionResource)
                CompanionResourceType.IFRAME -> loadIFrame(companionResource)
            }
            displayTracked = false
        }
    }

    override fun onAfrError(error: Error) {
        listener?.didFailToDisplayAd(this, error)
    }

    /**
     * Alpha is part of the visibility test, so registration is re-evaluated.
     */
    override fun onSetAlpha(alpha: Int): Boolean {
        val result = super.onSetAlpha(alpha)
        refreshRegistration()
        return result
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        refreshRegistration()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshRegistration()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Child params are set before super lays out the children, so the children use the new
        // size.
        updateLayoutParams(r - l, b - t)
        super.onLayout(changed, l, t, r, b)
    }

    override fun onCheckVisibility() {
        notifyDisplayIfVisible()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // swallow touch events while neither web view is visible
        if (!optimizeCompanionDisplay && ((frontWebView?.alpha ?: 1f) == 0f) && ((backWebView?.alpha ?: 1f) == 0f)) {
            return true
        }
        // Returning false afterwards still lets the event reach the web view.
        if (ev?.actionMasked == MotionEvent.ACTION_UP && staticResource) {
            clickThroughUrlString?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
                ?.also { handleClickThrough(it) }
        }
        return false
    }

    /**
     * Click tracking fires first, even when the listener then overrides the navigation. A null
     * listener leads to the intent being started. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context need not be an Activity, and a missing handler is only logged.
     */
    internal fun handleClickThrough(uri: Uri) {
        companionModel.fireCompanionClickTrackingUrls()
        if (listener?.shouldOverrideClickThrough(this, uri) != true) {
            listener?.willLeaveApplication(this)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AdLogger.log(LogType.e, "AdCompanionWebView", "activity not found uri " + uri)
            }
        }
    }

    /**
     * Sizes both web views to the content, centered. Example: content 300x250 dp at density 2
     * gives 600x500 px. In a 1080x400 view this does not fit, so ratio = min(1080/300, 400/250) =
     * 1.6 and the size becomes 480x400 px. Because the ratio divides px by dp, multiplying by dp
     * yields px directly.
     */
    private fun updateLayoutParams(viewWidth: Int, viewHeight: Int) {
        AdLogger.log(
            LogType.d,
            "AdCompanionView",
            "setWebViewLayoutParams: contentWidth = $contentWidth, contentHeight = $contentHeight"
        )
        val oldLayoutParams = frontWebView?.layoutParams
        val newLayoutParams: LayoutParams =
            contentWidth?.takeIf { width -> width > 0 }?.let { contentWidth ->
                contentHeight?.takeIf { height -> height > 0 }?.let { contentHeight ->
                    val contentWidthPx: Int = DensityUtils.dpToPx(context, contentWidth)
                    val contentHeightPx: Int = DensityUtils.dpToPx(context, contentHeight)
                    AdLogger.log(
                        LogType.d,
                        "AdCompanionView",
                        "setWebViewLayoutParams: viewWidth = $viewWidth, viewHeight = $viewHeight"
                    )
                    AdLogger.log(
                        LogType.d,
                        "AdCompanionView",
                        "setWebViewLayoutParams: contentWidthPx = $contentWidthPx, contentHeightPx = $contentHeightPx"
                    )
                    if (contentWidthPx <= viewWidth && contentHeightPx <= viewHeight) {
                        LayoutParams(contentWidthPx, contentHeightPx, Gravity.CENTER)
                    } else {
                        val ratio = min(
                            viewWidth / contentWidth.toDouble(),
                            viewHeight / contentHeight.toDouble()
                        )
                        val scaledContentWidthPx = (contentWidth * ratio + 0.5).toInt()
                        val scaledContentHeightPx = (contentHeight * ratio + 0.5).toInt()
                        AdLogger.log(
                            LogType.d,
                            "AdCompanionView",
                            "setWebViewLayoutParams: scaledContentWidthPx = $scaledContentWidthPx, scaledContentHeightPx = $scaledContentHeightPx"
                        )
                        LayoutParams(scaledContentWidthPx, scaledContentHeightPx, Gravity.CENTER)
                    }
                }
            } ?: contentLayoutParams
        // Updating layout parameters causes a layout pass that might further update parameters.
        // If the param is the same as current layout param, do nothing, to break the loop.
        if (oldLayoutParams != null && newLayoutParams.width == oldLayoutParams.width &&
            newLayoutParams.height == oldLayoutParams.height
        ) {
            return
        }
        // Both views share one params object, so they always have the same size.
        frontWebView?.layoutParams = newLayoutParams
        backWebView?.layoutParams = newLayoutParams
        // Posting the layout request lets it run after the current layout pass instead of inside
        // onLayout.
        Handler(Looper.getMainLooper()).postDelayed({
            frontWebView?.requestLayout()
            backWebView?.requestLayout()
        }, 0)
    }

    internal fun notifyDisplayIfVisible() {
        // Reports nothing if already tracked, not ready, hidden, or transparent.
        if (displayTracked || !ready || !isShown || alpha == 0f) {
            return
        }
        if (width == 0 || height == 0) {
            return
        }
        val bounds = Rect()
        val hasVisibility = getGlobalVisibleRect(bounds)
        // The screen rect comes from the system display metrics, so the check is against the whole
        // display, not the window.
        val metrics = Resources.getSystem().displayMetrics
        val root = Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        if (hasVisibility && Rect.intersects(bounds, root)) {
            // The listener is called before the tracking URLs fire; the views are then swapped to
            // show the freshly loaded one.
            listener?.didDisplayAd(this)
            adDisplayed = true
            displayTracked = true
            companionModel.fireCreatedViewTrackingUrls()
            // Makes the non-current view visible, by visibility or alpha depending on the mode,
            // and makes it current.
            if (currentWebView === frontWebView) {
                if (optimizeCompanionDisplay) {
                    backWebView?.visibility = VISIBLE
                    frontWebView?.visibility = GONE
                } else {
                    frontWebView?.alpha = 0f
                    backWebView?.alpha = 1f
                }
                currentWebView = backWebView
            } else {
                if (optimizeCompanionDisplay) {
                    frontWebView?.visibility = VISIBLE
                    backWebView?.visibility = GONE
                } else {
                    frontWebView?.alpha = 1f
                    backWebView?.alpha = 0f
                }
                currentWebView = frontWebView
            }
        }
    }

    /**
     * Ends the display only if one was reported. currentWebView is left unchanged, so the next
     * load still targets the other view. Resetting the size makes the next layout fill the parent.
     */
    fun clearContent() {
        if (adDisplayed) {
            listener?.didEndDisplay(this)
            adDisplayed = false
            ready = false
        }
        if (optimizeCompanionDisplay) {
            removeAllViews()
            frontWebView?.visibility = GONE
            backWebView?.visibility = GONE
        } else {
            frontWebView?.alpha = 0f
            backWebView?.alpha = 0f
        }
        frontWebView?.layoutParams = contentLayoutParams
        backWebView?.layoutParams = contentLayoutParams
        contentWidth = null
        contentHeight = null
    }

    /**
     * Loads into the web view that is not current; if that view is null, the load is skipped.
     */
    internal fun loadHtmlData(htmlData: String) {
        var webView: CompanionWebView? = currentWebView
        if (webView === frontWebView) {
            webView = backWebView
        } else {
            webView = frontWebView
        }
        webView ?: run {
            return
        }
        webView.loadDataWithBaseURL(null, htmlData, "text/html; charset=UTF-8;", null, null)
    }

    /**
     * Loads the same way as HTML, as a document with no base URL, into the non-current web view.
     */
    internal fun loadIFrame(iFrameData: String) {
        var webView: CompanionWebView? = currentWebView
        if (webView === this.frontWebView) {
            webView = backWebView
        } else {
            webView = frontWebView
        }
        webView ?: run {
            return
        }
        webView.loadDataWithBaseURL(null, iFrameData, "text/html; charset=UTF-8;", null, null)
    }

    /**
     * Static resources are loaded by URL into the non-current web view.
     */
    internal fun loadUrl(urlString: String) {
        var webView: CompanionWebView? = currentWebView
        if (webView === this.frontWebView) {
            webView = backWebView
        } else {
            webView = frontWebView
        }
        webView ?: run {
            return
        }
        webView.loadUrl(urlString)
    }

    @VisibleForTesting
    fun reconnect() {
        ipcInitializationDone = false
        refreshRegistration()
        companionModel.cleanup()
        companionModel.initialize()
    }

    companion object {
        /**
         * Shared by all instances; it only counts up to hand out companionId values.
         */
        private var instanceCount = 0
    }
}
