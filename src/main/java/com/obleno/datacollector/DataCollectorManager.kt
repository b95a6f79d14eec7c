package com.obleno.datacollector

import android.content.Context
import com.ad.core.AdSDK
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.datacollector.config.DataCollectorConfig
import com.obleno.datacollector.endpoint.CollectorHub
import com.obleno.datacollector.endpoint.DynamicDataCollector
import com.obleno.datacollector.endpoint.ProfileCollector

/**
 * Starts the collectors with the SDK (AdSDK.initialize, when a config is set) and reports each
 * collector call (start, finish or error, by endpoint) to the SDK's analytics.
 */
object DataCollectorManager {
    /** The collectors' settings, set before AdSDK.initialize; null: nothing is collected. */
    var config: DataCollectorConfig? = null

    private var hub: CollectorHub? = null
    private var dynamicCollector: DynamicDataCollector? = null

    /** The profile once, the motion sensors' cycles, and the polling hub (after ModuleManager starts). */
    internal fun start(context: Context) {
        val config = config ?: return
        cleanup()
        ProfileCollector(config.baseURL, config.profile).makeCall()
        dynamicCollector = DynamicDataCollector(config.baseURL, config.dynamic, context).also { it.startCollecting() }
        hub = CollectorHub(config.baseURL, config.polling, config.motionActivity).also { it.startCollecting() }
    }

    internal fun cleanup() {
        dynamicCollector?.cleanup()
        dynamicCollector = null
        hub?.cleanup()
        hub = null
    }

    fun analyticsLogStart(endpoint: String) {
        log("data-collector-$endpoint-start", AnalyticsCollector.Level.DEBUG, emptyMap())
    }

    fun analyticsLogFinish(endpoint: String) {
        log("data-collector-$endpoint-ok", AnalyticsCollector.Level.DEBUG, emptyMap())
    }

    fun analyticsLogError(errorCode: SDKError.SDKErrorCode?, endpoint: String) {
        log("data-collector-$endpoint-error", AnalyticsCollector.Level.ERROR,
            errorCode?.let { mapOf("error" to it.rawValue) } ?: emptyMap())
    }

    private fun log(name: String, level: AnalyticsCollector.Level, params: Map<String, Any>) {
        AdSDK.analytics?.log(AnalyticsEvent(name, "INTEGRATION", level, params))
    }
}
