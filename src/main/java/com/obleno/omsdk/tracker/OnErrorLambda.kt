/*
 * Reports an error on the tracker's ad session, picking the error type from the creative type. A
 * VIDEO creative gives ErrorType.VIDEO, and any other value, null included, gives GENERIC.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger
import com.obleno.omsdk.adsession.CreativeType
import com.obleno.omsdk.adsession.ErrorType

class OnErrorLambda(
    private val tracker: OmsdkTracker,
    private val message: String
) {
    suspend operator fun invoke() {
        val severityLevel =
            if ((tracker.creativeType == CreativeType.VIDEO)) {
                ErrorType.VIDEO
            } else {
                ErrorType.GENERIC
            }

        // TRACKING OMSDK EVENTS
        DefaultLogger.e(
            "OmsdkTracker",
            "onError(): Calling OMSDK adSession?.error() : $message"
        )
        // A blank message, whether empty or whitespace only, is swapped for a fixed placeholder
        // text; nothing is sent when adSession is null.
        tracker.adSession?.error(severityLevel, if (message.isBlank()) "(null message)" else message)
    }
}
