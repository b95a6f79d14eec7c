/*
 * Tracks one ad view: play, pause and completion calls advance a MediaState and forward to a
 * ScopedTracker, while clicks and custom events go straight to the ScopedTracker's track. Each
 * state transition reports the furthest position reached through updatePercentageViewed, which
 * turns it into a fraction of the ad's duration. All state changes and tracking calls run under a
 * lock on viewId.
 */
package com.welredor.android

import com.welredor.android.context.ClientContextProvider
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.internal.mediatracker.toEventProperties
import io.reactivex.Single

internal class AdTrackerImpl private constructor(
    durationMs: Long,
    private val viewId: String,
    clientContextProvider: ClientContextProvider,
    private val adProperties: AdTracker.AdProperties?,
    eventTracker: ContextualEventTracker,
    properties: EventProperties?,
    viewEventName: String,
    private val clickedEventName: String,
    private val engagementEventName: String,
    completionEventName: String,
    private val currentTimeFunction: () -> Long,
    scopedTrackerCreator: (
        Single<Boolean>,
        String,
        String,
        String,
        ClientInfo,
        ContextualEventTracker,
        Single<Long>,
        ViewId,
        EventProperties?,
        () -> Long
    ) -> ScopedTracker = scopedTrackerDefaultCreator
) : AdTracker {

    private var durationMs: Long

    init {
        // Negative durations become 0, which makes updatePercentageViewed skip reporting entirely.
        this.durationMs = durationMs.coerceAtLeast(0)
    }

    /**
     * Starts paused at position 0, so the first play resumes from 0 unless a position is given.
     */
    private var state: MediaState = MediaState.Running.Paused(0, 0)

    /**
     * Ad properties merged with the caller's properties; clicked sends this merged set with every
     * click event.
     */
    private val eventProperties = EventProperties.merge(
        adProperties?.toEventProperties(),
        properties,
    )

    /**
     * The scoped tracker gets the same merged properties, a fixed true flag, a zero Long and the
     * view, engagement and completion event names.
     */
    private val scopedTracker = scopedTrackerCreator(
        Single.just(true),
        viewEventName,
        engagementEventName,
        completionEventName,
        clientContextProvider.clientInfo(),
        eventTracker,
        Single.just(0L),
        ViewId(viewId),
        EventProperties.merge(
            adProperties?.toEventProperties(),
            properties
        ),
        currentTimeFunction
    )

    override fun play(positionMs: Long?) {
        // Every call locks on this tracker's viewId, so play, pause, completion and track exclude
        // each other.
        synchronized(viewId) {
            scopedTracker.resume()
            state = state.resume(positionMs, currentTimeFunction(), ::updatePercentageViewed)
        }
    }

    override fun clicked() {
        track(clickedEventName, eventProperties)
    }

    override fun pause() {
        synchronized(viewId) {
            scopedTracker.pause()
            state = state.pause(currentTimeFunction(), ::updatePercentageViewed)
        }
    }

    override fun completion() {
        synchronized(viewId) {
            // The state is stopped before closing, so the final percentage viewed reaches the
            // scoped tracker while it is still open.
            state = state.stop(currentTimeFunction(), ::updatePercentageViewed)
            scopedTracker.close()
        }
    }

    override fun trackWithAdProperties(eventName: String) {
        track(eventName, adProperties?.toEventProperties())
    }

    override fun trackWithAdProperties(eventName: String, customProperties: EventProperties) {
        // Custom properties come first in the merge and ad properties second.
        track(eventName, EventProperties.merge(customProperties, adProperties?.toEventProperties()))
    }

    override fun track(eventName: String) {
        track(eventName, null)
    }

    override fun track(eventName: String, properties: EventProperties?) {
        synchronized(viewId) {
            scopedTracker.track(eventName, properties)
        }
    }

    // Must be called within synchronized(viewId)
    private fun updatePercentageViewed(maxPosition: Long) {
        if (durationMs == 0L) return

        // coerceIn keeps the ratio within 0..1: with durationMs 30000, a maxPosition of 15000
        // gives 0.5 and 45000 gives 1.0.
        val percent = maxPosition.coerceIn(0..durationMs).toFloat() / durationMs
        if (percent > 1 || percent < 0) return

        scopedTracker.updateContentPercentageViewed(percent)
    }
}
