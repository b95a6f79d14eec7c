/*
 * When invoked, queues a VideoAdPlayQueued with the same syntax, defaults and view id, plus an
 * optional start position in milliseconds.
 */
package com.welredor.android.internal

internal class VideoAdPlayAction(
    private val syntax: VideoAdTrackerSyntax,
    private val defaults: VideoAdTrackerDefaults,
    private val positionMs: Long?,
    private val viewId: String
) : Function0<Unit> {
    /**
     * A null positionMs is passed on unchanged.
     */
    override fun invoke() {
        syntax.queueFunction(VideoAdPlayQueued(syntax, defaults, positionMs, viewId))
    }
}
