package com.obleno.datacollector

import com.ad.core.AdSDK
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent

/** Reports each collector call (start, finish or error, by endpoint) to the SDK's analytics. */
object DataCollectorManager {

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
