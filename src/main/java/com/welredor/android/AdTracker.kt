package com.welredor.android

/** Tracks one ad's view: its plays, pauses, clicks and completion, and events within it. */
interface AdTracker {
    fun play(positionMs: Long?)

    fun clicked()

    fun pause()

    fun completion()

    fun trackWithAdProperties(eventName: String)

    fun trackWithAdProperties(eventName: String, customProperties: EventProperties)

    fun track(eventName: String)

    fun track(eventName: String, properties: EventProperties?)

    /** What is known of the ad, sent with its events. */
    data class AdProperties(
        val campaignId: String? = null,
        val creativeId: String? = null,
        val durationMs: Long? = null,
        val title: String? = null,
    )
}
