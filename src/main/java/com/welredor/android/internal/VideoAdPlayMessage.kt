/*
 * Builds, when invoked, the play log line: id "a" with positionMs 1200 gives "Video ad played (id:
 * a, position: 1200)", and with null the text ends after the id.
 */
package com.welredor.android.internal

internal class VideoAdPlayMessage(
    private val viewId: String,
    private val positionMs: Long?
) : Function0<String> {
    override fun invoke(): String = "Video ad played (id: $viewId${positionMs?.let { ", position: $positionMs" } ?: ""})"
}
