/*
 * Sends the impression at most once per tracker, and never after the session has finished.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger

class OnImpressionLambda(private val tracker: OmsdkTracker) {
    suspend operator fun invoke() {
        // Either flag blocks the call; a repeat or late call only logs an impression error and a
        // debug line.
        if (tracker.sessionFinished || tracker.impressionSent) {
            tracker.logImpressionError()
            DefaultLogger.d(
                "OmsdkTracker",
                "onImpression(): SESSION FINISHED or Impression event already sent (NOT calling OMSDK impression event)"
            )
        } else {
            // TRACKING OMSDK EVENTS
            DefaultLogger.i("OmsdkTracker", "onImpression(): Calling OMSDK adEvents.impressionOccurred()")
            tracker.adEvents?.impressionOccurred()
            // The flag is set even when adEvents is null, so it records the attempt rather than
            // confirmed delivery.
            tracker.impressionSent = true
            tracker.logImpressionOk()
        }
    }
}
