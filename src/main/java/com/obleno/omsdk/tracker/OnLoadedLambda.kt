package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger
import com.obleno.omsdk.media.Position
import com.obleno.omsdk.media.VastProperties

class OnLoadedLambda(
    private val tracker: OmsdkTracker,
    private val skipOffset: Double,
    private val autoPlay: Boolean
) {
    suspend operator fun invoke() {
        // TRACKING OMSDK EVENTS

        // Given the video duration and skipOffset, decide whether the media is skippable or not
        val vastProperties: VastProperties = if (skipOffset < tracker.duration) {
            // The media IS SKIPPABLE
            VastProperties.createVastPropertiesForSkippableMedia(
                skipOffset.toFloat(),
                autoPlay,
                Position.STANDALONE
            )
        } else {
            // The media IS NOT SKIPPABLE
            VastProperties.createVastPropertiesForNonSkippableMedia(
                autoPlay,
                Position.STANDALONE
            )
        }

        DefaultLogger.i(
            "OmsdkTracker",
            "onLoaded(): Calling OMSDK adEvents.loaded() with vastProperties: $vastProperties"
        )

        // Read once into a local so the null check and the call use the same value.
        val adEvents = tracker.adEvents
        if (adEvents != null) {
            adEvents.loaded(vastProperties)
            tracker.logAdLoadedOk()
        } else {
            // Without adEvents the loaded event is not sent and only the failure is recorded.
            tracker.logAdLoadedError()
        }
    }
}
