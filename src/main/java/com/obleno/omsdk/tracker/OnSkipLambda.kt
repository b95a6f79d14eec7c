/*
 * Reports a skip only while the tracker says its session is active; otherwise it does nothing, not
 * even log.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnSkipLambda(
    private val tracker: OmsdkTracker,
) {
    suspend operator fun invoke() {
        if (tracker.isSessionActive()) {
            // TRACKING OMSDK EVENTS
            DefaultLogger.i("OmsdkTracker", "onSkip(): Calling OMSDK mediaEvents.skipped()")
            tracker.mediaEvents?.skipped()
        }
    }
}
