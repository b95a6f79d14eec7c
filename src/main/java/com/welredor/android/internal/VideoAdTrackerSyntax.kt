package com.welredor.android.internal

import com.welredor.android.AdTracker
import com.welredor.android.logging.Logger

/**
 * Where a video ad tracker's steps run: queued one after another, each against the ad tracker
 * of its view.
 */
internal interface VideoAdTrackerSyntax {
    fun queueFunction(function: () -> Unit)

    fun adTracker(viewId: String): AdTracker?
}

/** What every step of a video ad tracker shares. */
internal class VideoAdTrackerDefaults(val logger: Logger)

internal class VideoAdPlayQueued(
    private val syntax: VideoAdTrackerSyntax,
    private val defaults: VideoAdTrackerDefaults,
    private val positionMs: Long?,
    private val viewId: String
) : () -> Unit {
    override fun invoke() {
        defaults.logger.i(VideoAdPlayMessage(viewId, positionMs))
        syntax.adTracker(viewId)?.play(positionMs)
    }
}

internal class VideoAdPauseQueued(
    private val syntax: VideoAdTrackerSyntax,
    private val defaults: VideoAdTrackerDefaults,
    private val viewId: String
) : () -> Unit {
    override fun invoke() {
        defaults.logger.i { "Video ad paused (id: $viewId)" }
        syntax.adTracker(viewId)?.pause()
    }
}

internal class VideoAdCompletionQueued(
    private val syntax: VideoAdTrackerSyntax,
    private val defaults: VideoAdTrackerDefaults,
    private val viewId: String
) : () -> Unit {
    override fun invoke() {
        defaults.logger.i { "Video ad completed (id: $viewId)" }
        syntax.adTracker(viewId)?.completion()
    }
}
