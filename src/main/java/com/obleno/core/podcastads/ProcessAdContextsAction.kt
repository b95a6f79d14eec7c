/*
 * Calls manager.processAdContext for every ad break in list order, passing its index, its data and
 * the first argument as the calling module context.
 */
package com.obleno.core.podcastads

import com.obleno.core.adbreak.AdBreakManager
import com.obleno.core.podcast.OblenoAdPodcastManager

internal class ProcessAdContextsAction (
    private val adBreakManager: AdBreakManager, private val manager: OblenoAdPodcastManager) : (String?, Boolean) -> Unit {
    override fun invoke(p1: String?, p2: Boolean) {
        adBreakManager.adBreaks.forEachIndexed { index, podcastAdData ->
            manager.processAdContext(index, podcastAdData, callingModuleContext = p1)
        }
    }
}
