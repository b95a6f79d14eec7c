/*
 * Builds, when invoked, a log message for a tracked video ad event that names the view id, the
 * event name and the properties.
 */
package com.welredor.android.internal

import com.welredor.android.EventProperties

internal class VideoAdEventLogMessage(
    private val viewId: String,
    private val eventName: String,
    private val properties: EventProperties?
) : Function0<String> {
    /**
     * trimMargin strips each line up to its "|" and drops the blank last line, which leaves three
     * lines.
     */
    override fun invoke(): String = """Video ad event tracked (id: $viewId)
                           |name: $eventName
                           |${properties?.let { "properties: $it" }}
                    """.trimMargin()
}
