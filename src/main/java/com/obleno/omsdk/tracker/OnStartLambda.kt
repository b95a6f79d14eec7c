/*
 * Logs and then starts media tracking with the stored duration in seconds and volume.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnStartLambda(
    private val duration: Double,
    private val volume: Float,
    private val tracker: OmsdkTracker
) {
    suspend operator fun invoke() {
        // TRACKING OMSDK EVENTS
        DefaultLogger.i(
            "OmsdkTracker",
            "onStart(): Calling OMSDK audioEvents.start(duration=[${duration}] sec, volume=[${volume}])"
        )
        // Duration is narrowed from Double to Float for the call, so 30.0 becomes 30.0f.
        tracker.mediaEvents?.start(duration.toFloat(), volume)
    }
}
