package com.obleno.datacollector.endpoint

/**
 * Once the advertising id is known, starts the hub's outside polling collector with it (replacing
 * any earlier one); it polls while no ad plays.
 */
internal class AdvertisingSettingsCallback(private val hub: CollectorHub) : (String, Boolean) -> Unit {
    override fun invoke(advertisingId: String, limitedAdTracking: Boolean) {
        hub.outsidePollingCollector?.cleanup()
        hub.outsidePollingCollector = PollingClient(hub.baseURL, hub.configPolling, advertisingId, limitedAdTracking,
            { hub.transitionManager.getDataForPolling() })
        hub.updateOutsidePollingCollectorState()
    }
}
