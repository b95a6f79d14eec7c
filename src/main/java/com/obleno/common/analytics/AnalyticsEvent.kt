package com.obleno.common.analytics

class AnalyticsEvent(
    val eventName: String,
    val eventCategory: String,
    val level: AnalyticsCollector.Level,
    val params: Map<String, Any?>,
    val customParams: Map<String, Any>? = null
) {
    val timestamp: Long = System.currentTimeMillis()

    override fun toString(): String = "AnalyticsEvent($eventCategory/$eventName, $level, $params)"
}
