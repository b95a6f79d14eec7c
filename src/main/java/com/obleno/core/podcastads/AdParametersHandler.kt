/*
 * Consumes the (AdParameters?, InLine?) pair and stores it on the podcast ad data through the
 * manager. It then registers the ad-break manager with ModuleManager and finally passes that
 * ad-break manager to the callback.
 */
package com.obleno.core.podcastads

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.InLine
import com.ad.core.module.ModuleManager
import com.obleno.core.adbreak.AdBreakManager
import com.obleno.core.podcast.OblenoAdPodcastManager

internal class AdParametersHandler(
    private val manager: OblenoAdPodcastManager,
    private val podcastAdData: PodcastAdData,
    private val adBreakManager: AdBreakManager,
    private val callback: (AdBreakManager) -> Unit
) : (AdParameters?, InLine?) -> Unit {
    override fun invoke(p1: AdParameters?, p2: InLine?) {
        manager.updateAdDataFields(podcastAdData, p1, p2)
        ModuleManager.adBaseManagerCreatedWith(adBreakManager)
        // The callback runs after registration, so it receives an already registered manager.
        callback.invoke(adBreakManager)
    }
}
