/*
 * Wraps a nullable MediaEvents so that each playback call is logged at debug level and then
 * forwarded only while a MediaEvents is held. Every forwarding method logs first and then uses a
 * safe call, so a null reference turns the method into a log-only no-op rather than a failure.
 * reset() clears the reference, and the public var lets callers swap or clear it directly. Calls
 * made after either still log but reach nothing until a new MediaEvents is assigned.
 */
package com.obleno.omsdk.tracker

import com.obleno.common.log.DefaultLogger
import com.obleno.omsdk.media.InteractionType
import com.obleno.omsdk.media.MediaEvents
import com.obleno.omsdk.media.PlayerState

class OmsdkMediaEvents(var mediaEvents: MediaEvents?) {

    init {
        // Logs the reference given at construction, which may already be null.
        DefaultLogger.d("P:OmsdkMediaEvents", "OmsdkMediaEvents() called with: mediaEvents = [$mediaEvents]")
    }

    fun adUserInteraction(interactionType: InteractionType) {
        DefaultLogger.d("P:OmsdkMediaEvents", "adUserInteraction() called with: interactionType = [$interactionType]")
        mediaEvents?.adUserInteraction(interactionType)
    }

    fun bufferFinish() {
        DefaultLogger.d("P:OmsdkMediaEvents", "bufferFinish() called")
        mediaEvents?.bufferFinish()
    }

    fun bufferStart() {
        DefaultLogger.d("P:OmsdkMediaEvents", "bufferStart() called")
        mediaEvents?.bufferStart()
    }

    fun complete() {
        DefaultLogger.d("P:OmsdkMediaEvents", "complete() called")
        mediaEvents?.complete()
    }

    fun firstQuartile() {
        DefaultLogger.d("P:OmsdkMediaEvents", "firstQuartile() called")
        mediaEvents?.firstQuartile()
    }

    fun midpoint() {
        DefaultLogger.d("P:OmsdkMediaEvents", "midpoint() called")
        mediaEvents?.midpoint()
    }

    fun pause() {
        DefaultLogger.d("P:OmsdkMediaEvents", "pause() called")
        mediaEvents?.pause()
    }

    fun playerStateChange(playerState: PlayerState) {
        DefaultLogger.d("P:OmsdkMediaEvents", "playerStateChange() called with: playerState = [$playerState]")
        mediaEvents?.playerStateChange(playerState)
    }

    /**
     * Unlike every other method here, reset writes no log line; it only drops the reference, so
     * later calls are skipped silently apart from their own logging.
     */
    fun reset() {
        mediaEvents = null
    }

    fun resume() {
        DefaultLogger.d("P:OmsdkMediaEvents", "resume() called")
        mediaEvents?.resume()
    }

    fun skipped() {
        DefaultLogger.d("P:OmsdkMediaEvents", "skipped() called")
        mediaEvents?.skipped()
    }

    /**
     * Values pass through unchanged, with no range or sign checks at this layer.
     */
    fun start(duration: Float, audioPlayerVolume: Float) {
        DefaultLogger.d("P:OmsdkMediaEvents", "start() called with: duration = [$duration], audioPlayerVolume = [$audioPlayerVolume]")
        mediaEvents?.start(duration, audioPlayerVolume)
    }

    fun thirdQuartile() {
        DefaultLogger.d("P:OmsdkMediaEvents", "thirdQuartile() called")
        mediaEvents?.thirdQuartile()
    }

    fun volumeChange(audioPlayerVolume: Float) {
        DefaultLogger.d("P:OmsdkMediaEvents", "volumeChange() called with: audioPlayerVolume = [$audioPlayerVolume]")
        mediaEvents?.volumeChange(audioPlayerVolume)
    }

    companion object
}
