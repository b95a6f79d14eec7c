/*
 * Logs, then reports the first quartile through the tracker's mediaEvents when it is non-null.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnFirstQuartileLambda(private val tracker: OmsdkTracker) {
    suspend operator fun invoke() {
        // TRACKING OMSDK EVENTS
        DefaultLogger.i("OmsdkTracker", "onFirstQuartile(): Calling OMSDK mediaEvents.firstQuartile()")
        tracker.mediaEvents?.firstQuartile()
    }
}
