package com.obleno.datacollector.endpoint

import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent

/**
 * Gives each ad manager its own polling collector, active while one of its ads plays (polling at
 * the ad break interval with the ad's data); the hub's outside collector polls the rest of the time.
 */
internal class CollectorModuleListener(private val hub: CollectorHub) : ModuleConnector {

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
    }

    override fun onEventReceived(event: ModuleEvent) {
        val playing = when (event.type) {
            AdEvent.Type.State.DidStartPlaying, AdEvent.Type.State.DidResumePlaying -> true
            AdEvent.Type.State.DidPausePlaying, AdEvent.Type.State.DidFinishPlaying, AdEvent.Type.State.DidSkip,
            AdEvent.Type.State.PlaybackError, AdEvent.Type.State.Completed, AdEvent.Type.State.AllAdsCompleted -> false
            else -> return
        }
        synchronized(hub.pollingCollectorMap) {
            val client = hub.pollingCollectorMap.getOrPut(event.adBaseManagerForModules) {
                val advertising = AdvertisementSettings.getCachedAdvertising()
                PollingClient(hub.baseURL, hub.configPolling, advertising.id, advertising.isLimitedAdTracking,
                    { hub.transitionManager.getDataForPolling() })
            }
            if (playing) {
                client.adData = event.ad
                client.isActive = true
            } else {
                client.isActive = false
                client.adData = null
            }
        }
        hub.updateOutsidePollingCollectorState()
    }
}
