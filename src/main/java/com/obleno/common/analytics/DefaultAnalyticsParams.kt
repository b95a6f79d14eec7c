package com.obleno.common.analytics

import com.obleno.common.CommonContext
import com.obleno.common.Utils

/** The parameters every analytics event carries: the time and whether the app is in the foreground. */
fun defaultAnalyticsParams(): Map<String, Any> = mapOf(
    "timestamp" to Utils.currentTimeMillis,
    "foreground" to CommonContext.isInForeground
)
