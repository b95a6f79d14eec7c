package com.ad.core.adBaseManager.internal

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.obleno.common.macro.VASTErrorCode
import kotlin.math.abs

/**
 * Fires an ad's impression, tracking and error URLs for a manager. Impressions and each tracking
 * event fire once per ad until cleanup, which the managers call when they move to the next ad.
 */
class ImpressionsAndTrackingsReporting {
    private val fired = HashSet<String>()

    fun cleanup() {
        synchronized(fired) { fired.clear() }
    }

    private fun firstTime(key: String): Boolean = synchronized(fired) { fired.add(key) }

    fun reportImpressions(adBaseManagerForModules: AdBaseManagerForModules, adData: AdDataForModules, firingEnabled: Boolean) {
        if (!firingEnabled || !firstTime("impression")) return
        adData.impressions().forEach { UrlEventDispatcher.fireWithMacroExpansion(it.value, adBaseManagerForModules) }
    }

    /** A state change fires the trackings of its VAST event: pause, resume or skip. */
    fun reportTrackings(adBaseManagerForModules: AdBaseManagerForModules, adData: AdDataForModules, state: AdEvent.Type.State, firingEnabled: Boolean) {
        val eventType = when (state) {
            AdEvent.Type.State.DidPausePlaying -> Tracking.EventType.PAUSE
            AdEvent.Type.State.DidResumePlaying -> Tracking.EventType.RESUME
            AdEvent.Type.State.DidSkip -> Tracking.EventType.SKIP
            else -> return
        }
        // Pause and resume may repeat within one ad, so they are not kept to one fire.
        if (!firingEnabled) return
        fire(adBaseManagerForModules, adData.trackingEvents(eventType, Tracking.MetricType.LINEAR_AD_METRIC))
    }

    fun reportTrackings(
        adBaseManagerForModules: AdBaseManagerForModules,
        adData: AdDataForModules,
        eventType: Tracking.EventType,
        metricType: Tracking.MetricType,
        firingEnabled: Boolean
    ) {
        if (!firingEnabled) return
        fire(adBaseManagerForModules, adData.trackingEvents(eventType, metricType))
    }

    /** A playhead position fires its quartile trackings once, or the progress trackings whose offset it is. */
    fun reportTrackings(
        adBaseManagerForModules: AdBaseManagerForModules,
        adData: AdDataForModules,
        duration: Double,
        position: AdEvent.Type.Position,
        firingEnabled: Boolean
    ) {
        if (!firingEnabled || !firstTime(position.toString())) return
        val eventType = when (position) {
            AdEvent.Type.Position.Loaded -> Tracking.EventType.LOADED
            AdEvent.Type.Position.Start -> Tracking.EventType.START
            AdEvent.Type.Position.FirstQuartile -> Tracking.EventType.FIRST_QUARTILE
            AdEvent.Type.Position.Midpoint -> Tracking.EventType.MIDPOINT
            AdEvent.Type.Position.ThirdQuartile -> Tracking.EventType.THIRD_QUARTILE
            AdEvent.Type.Position.Complete -> Tracking.EventType.COMPLETE
            is AdEvent.Type.Position.Progress -> Tracking.EventType.PROGRESS
        }
        var trackings = adData.trackingEvents(eventType, Tracking.MetricType.LINEAR_AD_METRIC)
        if (position is AdEvent.Type.Position.Progress) {
            trackings = trackings.filter { tracking ->
                val fraction = when (val offset = tracking.offsetType()) {
                    is Tracking.OffsetType.Time -> if (duration > 0.0) offset.value / duration else null
                    is Tracking.OffsetType.Percent -> offset.value / 100.0
                    null -> null
                }
                fraction != null && abs(fraction - position.position) < 1e-6
            }
        }
        fire(adBaseManagerForModules, trackings)
    }

    fun reportErrors(
        adManager: AdBaseManagerForModules,
        adDataForModules: AdDataForModules,
        vastErrorCode: VASTErrorCode?,
        allowFailedEvents: Boolean
    ) {
        if (!allowFailedEvents) return
        adDataForModules.errorUrlStrings.forEach {
            UrlEventDispatcher.fireWithMacroExpansion(it, adManager, vastErrorCode ?: VASTErrorCode.GENERAL_LINEAR_ERROR)
        }
    }

    /** The error URL of an ad request that brought no ad, told there were no ads in the response. */
    fun reportNoAdUrls(adBaseManagerForModules: AdBaseManagerForModules, urlString: String, firingEnabled: Boolean) {
        if (!firingEnabled) return
        UrlEventDispatcher.fireWithMacroExpansion(urlString, adBaseManagerForModules, VASTErrorCode.NO_ADS_VAST_RESPONSE)
    }

    fun reportNoAdUrl(adBaseManagerForModules: AdBaseManagerForModules, urlString: String) {
        reportNoAdUrls(adBaseManagerForModules, urlString, true)
    }

    /**
     * A companion click: the click trackings the wrappers gave for their companions (the inline
     * companion's own ones are fired by its model).
     */
    fun reportCompanionClickUrls(adBaseManagerForModules: AdBaseManagerForModules, adData: AdDataForModules) {
        adData.wrapperAds?.flatMap { it.wrapper?.creatives ?: listOf() }
            ?.flatMap { it.companionAds?.companionList ?: listOf() }
            ?.flatMap { it.companionClickTracking ?: listOf() }
            ?.mapNotNull { it.value }
            ?.forEach { UrlEventDispatcher.fireWithMacroExpansion(it, adBaseManagerForModules) }
    }

    private fun fire(adBaseManagerForModules: AdBaseManagerForModules, trackings: List<Tracking>) {
        trackings.forEach { UrlEventDispatcher.fireWithMacroExpansion(it.value, adBaseManagerForModules) }
    }
}
