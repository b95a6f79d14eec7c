package com.welredor.android

import com.welredor.android.event.api.model.ClientInfo
import io.reactivex.Single

/**
 * One view's events: the view event when it starts, events within it, and on close its
 * engagement (the time it was resumed) and completion (how much of its content was seen).
 */
internal interface ScopedTracker {
    fun resume()

    fun pause()

    fun close()

    fun track(eventName: String, properties: EventProperties?)

    fun updateContentPercentageViewed(percent: Float)
}

internal val scopedTrackerDefaultCreator: (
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
) -> ScopedTracker = ::ScopedTrackerImpl

private class ScopedTrackerImpl(
    startResumed: Single<Boolean>,
    viewEventName: String,
    private val engagementEventName: String,
    private val completionEventName: String,
    private val clientInfo: ClientInfo,
    private val eventTracker: ContextualEventTracker,
    engagedMs: Single<Long>,
    private val viewId: ViewId,
    private val properties: EventProperties?,
    private val currentTimeFunction: () -> Long
) : ScopedTracker {
    private var resumedAt: Long? = if (startResumed.blockingGet()) currentTimeFunction() else null
    private var engagedMs: Long = engagedMs.blockingGet()
    private var percentViewed: Float? = null
    private var closed = false

    init {
        eventTracker.track(viewEventName, properties, clientInfo, viewId)
    }

    @Synchronized
    override fun resume() {
        if (!closed && resumedAt == null) resumedAt = currentTimeFunction()
    }

    @Synchronized
    override fun pause() {
        resumedAt?.let { engagedMs += currentTimeFunction() - it }
        resumedAt = null
    }

    @Synchronized
    override fun track(eventName: String, properties: EventProperties?) {
        if (!closed) eventTracker.track(eventName, EventProperties.merge(properties, this.properties), clientInfo, viewId)
    }

    @Synchronized
    override fun updateContentPercentageViewed(percent: Float) {
        percentViewed = maxOf(percentViewed ?: 0f, percent)
    }

    @Synchronized
    override fun close() {
        if (closed) return
        pause()
        closed = true
        val engagement = EventProperties.Builder().with("engaged_time", engagedMs / 1000.0).build()
        eventTracker.track(engagementEventName, EventProperties.merge(engagement, properties), clientInfo, viewId)
        percentViewed?.let { percent ->
            val completion = EventProperties.Builder().with("completion", percent.toDouble()).build()
            eventTracker.track(completionEventName, EventProperties.merge(completion, properties), clientInfo, viewId)
        }
    }
}
