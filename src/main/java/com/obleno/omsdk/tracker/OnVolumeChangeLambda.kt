/*
 * Delegates a volume change to the tracker's handleVolumeChange.
 */
package com.obleno.omsdk.tracker

class OnVolumeChangeLambda(
    private val tracker: OmsdkTracker,
    private val volume: Float
) {
    suspend operator fun invoke() {
        tracker.handleVolumeChange(volume)
    }
}
