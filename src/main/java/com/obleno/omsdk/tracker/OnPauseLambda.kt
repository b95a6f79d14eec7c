/*
 * Logs, then reports a pause through the tracker's mediaEvents when present.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnPauseLambda(private val tracker: OmsdkTracker) {
    suspend operator fun invoke() {
        DefaultLogger.i("OmsdkTracker", "onPause(): Calling OMSDK mediaEvents.pause()")
        tracker.mediaEvents?.pause()
    }
}
