package com.obleno.interactivead.internal.model

/**
 * Tap-tap detector parameters: the detector's timing and whether a detection vibrates.
 */
class TapTapParams(
    extendableTimeInMillis: Long,
    initialInactivityTimeInMillis: Long? = null,
    val vibrate: Boolean = true,
) : DetectorParams(extendableTimeInMillis, initialInactivityTimeInMillis)
