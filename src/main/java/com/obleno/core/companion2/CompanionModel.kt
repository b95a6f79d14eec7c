/*
 * Holds the companion content for one slot index and pushes it to a weakly held listener through
 * onUpdate. Content comes in three ways: setContent hands it in directly, while initialize and
 * checkForNewData pull the shared manager's currentAd. The pull paths detect a new ad by comparing
 * selectedCompanionVast with the one held. The creative-view report is gated by a flag on the
 * shared manager rather than on this model. Clicks and load failures log analytics events and
 * dispatch tracking URLs.
 */
package com.obleno.core.companion2

import android.view.MotionEvent
import com.ad.core.AdSDK
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.analytics.defaultAnalyticsParams
import com.ad.core.companion.CompanionResourceType
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import java.lang.ref.WeakReference

/**
 * companionIndex goes back in every onUpdate and onInitializationFinished call, so the listener
 * can tell which slot the data belongs to.
 */
internal class CompanionModel(private val companionIndex: Int): AdCompanionModelInterface {
    internal var companionAdDataForModules: AdDataForModules? = null
    internal var adBaseManagerForModules: AdBaseManagerForModules? = null
    /**
     * Held weakly, so the model does not keep the listener alive; each callback goes through get()
     * and is skipped once the listener is collected.
     */
    internal var listener: WeakReference<AdCompanionModelInterface.Listener>? = null

    override fun setListener(listener: AdCompanionModelInterface.Listener?) {
        // Passing null clears the reference, which silences all callbacks.
        this.listener = listener?.let { WeakReference(it) }
    }

    /**
     * Returns true whatever the manager does with the model.
     */
    override fun register(): Boolean {
        CompanionModuleConnector.companionManager.registerCompanionModel(this)
        return true
    }

    override fun unregister() {
        CompanionModuleConnector.companionManager.unregisterCompanionModel(this)
    }

    /**
     * Does exactly what unregister does, so calling both just repeats the unregister request.
     */
    override fun cleanup() {
        CompanionModuleConnector.companionManager.unregisterCompanionModel(this)
    }

    internal var companionRes: String? = null
    internal var companionResType: CompanionResourceType? = null

    internal fun errorOnAfrRequest(error: Error) {
        listener?.get()?.onAfrError(error)
    }

    /**
     * Overwrites all fields without any comparison, clearing them when adData is null, and always
     * reports the update as new content.
     */
    internal fun setContent(adData: AdDataForModules?, adBaseManager: AdBaseManagerForModules?) {
        companionAdDataForModules = adData
        companionRes = adData?.companionResource
        companionResType = adData?.companionResourceType
        adBaseManagerForModules = adBaseManager

        // Click-through, width and height all come from selectedCompanionVast, so all three are
        // null when no VAST is selected.
        listener?.get()?.onUpdate(
            companionIndex,
            true,
            companionRes,
            companionResType,
            companionAdDataForModules?.selectedCompanionVast?.let { it.companionClickThrough },
            companionAdDataForModules?.selectedCompanionVast?.let { it.width },
            companionAdDataForModules?.selectedCompanionVast?.let { it.height }
        )
    }

    /**
     * Adopts currentAd only when it has both a resource and a resource type and its
     * selectedCompanionVast differs from the held one. For example, a currentAd with a resource
     * but a null type leaves newContent false, and the old resource is sent again.
     */
    override fun initialize() {
        val companionManager = CompanionModuleConnector.companionManager

        var newContent = false
        companionManager.currentAd?.let { adDataImpl ->

            var cvastChanged = false

            adDataImpl.companionResource?.let {  res ->
                adDataImpl.companionResourceType?.let { resType ->
                    cvastChanged = companionAdDataForModules?.selectedCompanionVast != adDataImpl.selectedCompanionVast
                    if (cvastChanged) {
                        companionRes = res
                        companionResType = resType
                        companionAdDataForModules = adDataImpl
                        adBaseManagerForModules = companionManager.adBaseManagerForModules
                        newContent = true
                    }
                }
            }
        }

        listener?.get()?.onInitializationFinished(companionIndex)

        // Sent after onInitializationFinished even when nothing changed (newContent is then
        // false), so the listener always gets the current values.
        listener?.get()?.onUpdate(
            companionIndex,
            newContent,
            companionRes,
            companionResType,
            companionAdDataForModules?.selectedCompanionVast?.let { it.companionClickThrough },
            companionAdDataForModules?.selectedCompanionVast?.let { it.width },
            companionAdDataForModules?.selectedCompanionVast?.let { it.height }
        )

    }

    /**
     * Because the flag is checked and set on the shared manager before the null checks below, only
     * the first call while the flag is unset reports CREATIVE_VIEW, across all models.
     */
    override fun fireCreatedViewTrackingUrls() {
        if(!CompanionModuleConnector.companionManager.hasSentCreateViewEvent) {
            CompanionModuleConnector.companionManager.createEventHasBeenSent()

            adBaseManagerForModules?.let { base ->
                companionAdDataForModules?.let { ad ->
                    base.impressionsAndTrackingsReporting?.reportTrackings(
                        base,
                        ad,
                        Tracking.EventType.CREATIVE_VIEW,
                        Tracking.MetricType.COMPANION_AD_METRIC,
                        true
                    )
                }
            }
        }
    }



    override fun fireCompanionClickTrackingUrls() {

        // Each non-empty click-tracking URL gets its own analytics log and is fired with macro
        // expansion; null values become empty strings and are skipped.
        companionAdDataForModules?.let { ad -> ad.selectedCompanionVast?.let { vs -> vs.companionClickTracking?.forEach {
           val value = it.value ?: ""
           if(value.length > 0) {
               AdSDK.analytics?.log(
                   event = AnalyticsEvent(
                       eventName = "fire-click-tracking",
                       eventCategory = "ADREP",
                       level = AnalyticsCollector.Level.INFO,
                       params = adBaseManagerForModules.defaultAnalyticsParams(adData = ad),
                       customParams = adBaseManagerForModules?.analyticsLifecycle?.customData?.params?.toMap()
                   )
               )
               UrlEventDispatcher.fireWithMacroExpansion(
                   value,
                   adBaseManagerForModules,
               )
           } } } }

        // Hands the click URLs to the reporting component separately from the per-URL firing
        // above.
        adBaseManagerForModules?.let { base -> companionAdDataForModules?.let { ad ->
                base.impressionsAndTrackingsReporting?.reportCompanionClickUrls(base, ad
                )
        } }

        // Logged on every call, even without ad data, because defaultAnalyticsParams is called on
        // a nullable receiver.
        AdSDK.analytics?.log(
                event = AnalyticsEvent(
                    eventName = "ad-companion-view-click",
                    eventCategory = "ADREP",
                    level = AnalyticsCollector.Level.INFO,
                    params = adBaseManagerForModules.defaultAnalyticsParams(adData = companionAdDataForModules),
                    customParams = adBaseManagerForModules?.analyticsLifecycle?.customData?.params?.toMap()
                )
        )
    }

    override fun notifyMotionEventUp(event: MotionEvent) {

    }

    /**
     * Unlike initialize, this adopts currentAd whenever no VAST is held or the VAST differs, even
     * when the new data is null. For example, a held VAST of null and a null currentAd still set
     * cvastChanged to true, and all fields become null.
     */
    override fun checkForNewData() {
        val newAdData = CompanionModuleConnector.companionManager.currentAd

        var cvastChanged = false

        if(companionAdDataForModules?.selectedCompanionVast == null || companionAdDataForModules?.selectedCompanionVast != newAdData?.selectedCompanionVast) {
            // new cvast

            companionRes = newAdData?.companionResource
            companionResType = newAdData?.companionResourceType
            companionAdDataForModules = newAdData
            adBaseManagerForModules = CompanionModuleConnector.companionManager.adBaseManagerForModules
            cvastChanged = true
        }

        // update position
        listener?.get()?.onUpdate(
            companionIndex,
            cvastChanged,
            companionRes,
            companionResType,
            companionAdDataForModules?.selectedCompanionVast?.let { it.companionClickThrough },
            companionAdDataForModules?.selectedCompanionVast?.let { it.width },
            companionAdDataForModules?.selectedCompanionVast?.let { it.height }
        )
    }

    /**
     * Forwards straight to the listener; the model checks nothing itself.
     */
    override fun checkVisibility() {
        listener?.get()?.onCheckVisibility()
    }

    /**
     * Copies the default params, adds the fixed error code, then the optional code and message.
     * The message is cut to 200 characters, so a 350-character message keeps characters 0 to 199.
     */
    override fun onContentFailedToLoad(errorCode: Int?, errorMessage: String?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(adBaseManagerForModules.defaultAnalyticsParams(adData = companionAdDataForModules))
        params["error"] = SDKError.SDKErrorCode.COMPANION_VIEW_FAILED_TO_LOAD_CONTENT.rawValue.toString()
        errorCode?.let { params["errorCode"] = it }
        errorMessage?.let { params["errorMessage"] = it.take(200) }

        AdSDK.analytics?.log(
            event = AnalyticsEvent(
                eventName = "ad-companion-view-load-ad-error",
                eventCategory = "ADREN",
                level = AnalyticsCollector.Level.ERROR,
                params = params,
                customParams = adBaseManagerForModules?.analyticsLifecycle?.customData?.params?.toMap()
            )
        )
    }
}
