package com.obleno.common.analytics

import java.util.UUID

/**
 * One analytics lifecycle of a manager: its id stays when only the custom data is replaced.
 */
data class AnalyticsLifecycle(val customData: AnalyticsCustomData? = null, val id: String = UUID.randomUUID().toString())
