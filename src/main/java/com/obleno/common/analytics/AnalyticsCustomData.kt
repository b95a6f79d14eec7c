package com.obleno.common.analytics

/**
 * Integrator parameters sent with every analytics event of a manager.
 */
data class AnalyticsCustomData(val params: Map<String, Any>? = null)
