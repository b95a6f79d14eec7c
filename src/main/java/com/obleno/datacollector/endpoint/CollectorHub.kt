/*
 * Holds the collectors and the activity-transition manager for one endpoint and connects them to
 * the module manager. startCollecting registers the module connector, initializes the transition
 * manager, then requests advertising settings through a callback that holds this hub. cleanup
 * reverses those steps and cleans every client. Per-ad-manager polling clients live in
 * pollingCollectorMap, and the outside client is switched so it runs only when none of them is
 * active.
 */
package com.obleno.datacollector.endpoint

import com.ad.core.AdvertisementSettings
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleManager
import com.obleno.core.zc.model.ZCConfigMotionActivity
import com.obleno.datacollector.activity.ActivityTransitionManager
import com.obleno.datacollector.config.ConfigPolling

internal class CollectorHub(
    internal val baseURL: String,
    internal val configPolling: ConfigPolling,
    private val zcConfigMotionActivity: ZCConfigMotionActivity
) {
    /**
     * Nullable because cleanup clears it, after which updateOutsidePollingCollectorState does
     * nothing through the safe call.
     */
    internal var outsidePollingCollector: PollingClient? = null
    /**
     * Keyed by ad manager; every access in this class locks on the map itself, so other code
     * touching it should take the same lock.
     */
    internal val pollingCollectorMap = mutableMapOf<AdBaseManagerForModules, PollingClient>()
    /**
     * Built only on first access, so the transition manager is not created until startCollecting
     * or cleanup touches it.
     */
    internal val transitionManager by lazy { ActivityTransitionManager(zcConfigMotionActivity.pollingLimit) }
    /**
     * Built eagerly with a reference to this hub; added to ModuleManager in startCollecting and
     * removed in cleanup.
     */
    internal val moduleConnector: ModuleConnector = CollectorModuleListener(this)


    /**
     * Calling cleanup before startCollecting still creates the lazy transition manager just to
     * clean it; map entries stay in place after their clients are cleaned.
     */
    fun cleanup() {
        outsidePollingCollector?.cleanup()
        outsidePollingCollector = null
        transitionManager.cleanup()
        ModuleManager.remove(moduleConnector)
        synchronized(pollingCollectorMap) {
            pollingCollectorMap.forEach {
                val client = it.value
                client.cleanup()
            }
        }
    }

    fun startCollecting() {
        ModuleManager.add(moduleConnector)
        transitionManager.initialize()
        AdvertisementSettings.getAdvertisingSettings(
            AdvertisingSettingsCallback(
                this
            )
        )
    }

    // The outside collector is active only while none of the per-ad collectors is active.
    internal fun updateOutsidePollingCollectorState() {
        synchronized(pollingCollectorMap) {
            // Example: with two clients where one is active, noneActive is false and the outside
            // client turns off; with an empty map, none returns true and it turns on.
            val noneActive = pollingCollectorMap.values.none { it.isActive }
            outsidePollingCollector?.isActive = noneActive
        }
    }
}
