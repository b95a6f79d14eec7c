/*
 * Logs, then reports media completion through the tracker's mediaEvents, skipping the report when
 * that is null.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnCompleteLambda(private val tracker: OmsdkTracker) {
    suspend operator fun invoke() {
        // TRACKING OMSDK EVENTS
        DefaultLogger.i("OmsdkTracker", "onComplete(): Calling OMSDK mediaEvents.complete()")
        tracker.mediaEvents?.complete()
    }
}
