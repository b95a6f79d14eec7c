package com.obleno.interactivead.detector

import android.os.SystemClock

/**
 * Counts the time the ad has played since its detection was set up (seconds, pauses and buffering
 * left out). Detection is enabled once the detector's initial inactivity time has passed and, with
 * a detect duration, until that duration is over.
 */
internal class StartTimeLogic(private val detector: Detector) {
    private var initialized = false
    private var detectDuration: Double? = null
    private var spentTime = 0.0
    private var startTimestamp: Long? = null

    val enabled: Boolean
        get() {
            if (!initialized) return false
            val elapsed = getElapsedTime()
            return elapsed >= (detector.getInitialInactivityTime() ?: 0.0) &&
                detectDuration?.let { elapsed <= it } ?: true
        }

    fun initLogic(detectDuration: Double?) {
        initialized = true
        this.detectDuration = detectDuration
        spentTime = 0.0
        startTimestamp = null
    }

    fun markStartTimestamp() {
        if (initialized) startTimestamp = SystemClock.elapsedRealtime()
    }

    fun addSpentTime() {
        startTimestamp?.let { spentTime += (SystemClock.elapsedRealtime() - it) / 1000.0 }
        startTimestamp = null
    }

    /** Playback resumed at the given offset (seconds): the time played is counted from there. */
    fun checkOffset(offset: Double?) {
        if (initialized && offset != null) spentTime = offset
    }

    fun getElapsedTime(): Double =
        spentTime + (startTimestamp?.let { (SystemClock.elapsedRealtime() - it) / 1000.0 } ?: 0.0)

    fun cleanLogic() {
        initialized = false
        detectDuration = null
        spentTime = 0.0
        startTimestamp = null
    }
}
