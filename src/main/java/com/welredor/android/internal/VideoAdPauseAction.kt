/*
 * When invoked, hands a VideoAdPauseQueued carrying the same syntax, defaults and view id to the
 * syntax's function queue.
 */
package com.welredor.android.internal

internal class VideoAdPauseAction(
    private val syntax: VideoAdTrackerSyntax,
    private val defaults: VideoAdTrackerDefaults,
    private val viewId: String
) : Function0<Unit> {
    override fun invoke() {
        syntax.queueFunction(VideoAdPauseQueued(syntax, defaults, viewId))
    }
}
