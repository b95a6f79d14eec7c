package com.obleno.interactivead.detector

import com.obleno.interactivead.internal.model.MethodTypeData
import java.lang.ref.WeakReference

/**
 * Listens for the user's answer to an interactive ad in one way (tap-tap, shake, speech, in-app
 * notification) and reports it to its tracker.
 */
interface Detector {
    val methodTypeData: MethodTypeData
    var listener: WeakReference<DetectionTracker>?

    /** Seconds after the ad starts before detection begins; null for the detector's default. */
    fun getInitialInactivityTime(): Double?
    fun setInitialInactivityTime(initialInactivityTime: Double?)
}
