package com.obleno.common.analytics

/** The analytics collector as the SDK's modules see it: connectors join it and are told to send. */
interface AnalyticsCollectorForModules : AnalyticsCollector {
    fun add(connector: AnalyticsConnector)
    fun remove(connector: AnalyticsConnector)
    fun send()
}
