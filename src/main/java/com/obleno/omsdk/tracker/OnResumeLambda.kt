/*
 * Logs, then reports a resume through the tracker's mediaEvents, skipped when null.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnResumeLambda(private val tracker: OmsdkTracker) {
    suspend operator fun invoke() {
        // TRACKING OMSDK EVENTS
        DefaultLogger.i("OmsdkTracker", "onResume(): Calling OMSDK mediaEvents.resume()")
        tracker.mediaEvents?.resume()
    }
}
