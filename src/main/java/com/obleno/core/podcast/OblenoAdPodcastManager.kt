package com.obleno.core.podcast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.ad.core.adFetcher.VastFetcher
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleManager
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.podcast.AdPodcastManagerSettings
import com.obleno.common.Utils
import com.obleno.core.adbreak.AdBreakManager

/**
 * The podcast manager for podcasts whose ads the ad server inserts into the audio. Before a
 * podcast plays, the VAST of its inserted ads is asked for at the podcast's own address (with
 * format=vast); each ad tells its position in its AdServer extension, and the break manager
 * starts and ends each break as the playhead crosses it. A podcast without inserted ads plays
 * without breaks; when its VAST cannot be had, it does not play, since the ads in its audio would
 * then go unreported, and the listeners are told the error.
 */
class OblenoAdPodcastManager(settings: AdPodcastManagerSettings?) : AdPodcastManager(settings) {

    override fun play(uri: Uri) {
        if (Utils.isLocalResource(uri)) return
        val vastUri = uri.buildUpon().appendQueryParameter("format", "vast").build()
        VastFetcher.fetch(vastUri.toString()) { ads, _, error, _ ->
            Handler(Looper.getMainLooper()).post {
                if (ads != null) {
                    playWithAds(uri, ads)
                } else {
                    logPlayError(error?.message ?: "no VAST for $uri")
                    listeners.forEach { it.onError(this, error ?: Error("no VAST for $uri")) }
                }
            }
        }
    }

    private fun playWithAds(uri: Uri, ads: List<AdDataForModules>) {
        adBreakManager?.cleanup()
        val breakManager = AdBreakManager(this)
        breakManager.setup(ads.mapNotNull { it.inlineAd })
        adBreakManager = breakManager
        ModuleManager.adBaseManagerCreatedWith(breakManager)
        internalPlay(uri, false)
    }
}
