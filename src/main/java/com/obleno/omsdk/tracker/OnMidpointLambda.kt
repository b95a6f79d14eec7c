/*
 * Logs, then reports the midpoint through the tracker's mediaEvents, skipped when that is null.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnMidpointLambda(private val tracker: OmsdkTracker) {
    suspend operator fun invoke() {
        // TRACKING OMSDK EVENTS
        DefaultLogger.i("OmsdkTracker", "onMidpoint(): Calling OMSDK mediaEvents.midPoint()")
        tracker.mediaEvents?.midpoint()
    }
}
