package com.obleno.core.video

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import java.lang.ref.WeakReference

/**
 * The video module: keeps, for each video view id, the manager and the video ad it plays, from
 * the start of the ad until it completes or its list ends.
 */
object ResourceModule : ModuleConnector {
    private val playingAds = HashMap<Int, Pair<WeakReference<AdBaseManagerForModules>, AdDataForModules>>()

    fun cleanup() {
        synchronized(playingAds) { playingAds.clear() }
    }

    /** The video ad playing in the view with this id, if any. */
    fun playingAd(videoViewId: Int): AdDataForModules? =
        synchronized(playingAds) { playingAds[videoViewId]?.second }

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {}

    override fun onEventReceived(event: ModuleEvent) {
        val manager = event.adBaseManagerForModules
        val videoViewId = manager.videoViewId ?: return
        synchronized(playingAds) {
            when (event.type) {
                AdEvent.Type.State.DidStartPlaying -> {
                    val ad = event.ad
                    if (ad != null && ad.apparentAdType() == com.ad.core.adFetcher.model.Ad.AdType.VIDEO) {
                        playingAds[videoViewId] = Pair(WeakReference(manager), ad)
                    }
                }
                AdEvent.Type.State.Completed, AdEvent.Type.State.AllAdsCompleted -> playingAds.remove(videoViewId)
                else -> {}
            }
        }
    }
}
