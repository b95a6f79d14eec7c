package com.obleno.interactivead.internal.model

/**
 * A detector's timing from the ad: how long detection goes on after the ad ends, and how long it
 * waits before it starts (both in milliseconds).
 */
open class DetectorParams(
    val extendableTimeInMillis: Long,
    val initialInactivityTimeInMillis: Long? = null,
)
