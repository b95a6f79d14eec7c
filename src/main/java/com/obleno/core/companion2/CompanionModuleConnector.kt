/*
 * Routes ad state events to a single CompanionManager. Update and start-of-play events set the
 * displayed ad. Completion events start the out-of-context timer. The manager instance is swapped
 * for a new one on cleanup.
 */
package com.obleno.core.companion2

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent

object CompanionModuleConnector : ModuleConnector {
    internal var companionManager = CompanionManager()

    fun cleanup() {
        companionManager.cleanup()
        // A fresh manager replaces the cleaned one, so anything still holding the old instance
        // gets no further events.
        companionManager = CompanionManager()
    }

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) { }

    override fun onEventReceived(event: ModuleEvent) {
        when (event.type) {
            AdEvent.Type.State.AdUpdated,
            AdEvent.Type.State.DidStartPlaying -> {
                companionManager.updateDisplayedAd(event.adBaseManagerForModules, event.ad as? AdDataImpl)
                // Stop out of context timer if the new ad is an extension.
                if (event.ad?.isExtension == true) {
                    companionManager.removeOutOfContextTimer()
                }
            }
            AdEvent.Type.State.Completed,
            AdEvent.Type.State.AllAdsCompleted -> {
                companionManager.startOutOfContextTimerIfNecessary()
            }
            else -> {}
        }
    }
}
