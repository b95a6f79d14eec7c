package com.obleno.common.analytics

/** Takes the analytics events out of the SDK (an uploader, the app). */
interface AnalyticsConnector {
    fun onLog(analyticsEvent: AnalyticsEvent)
    fun onSend()
}
