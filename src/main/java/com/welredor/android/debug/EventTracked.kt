/*
 * Snapshot of a tracked event, with its name, time, view id and properties, built from a stored
 * event entity.
 */
package com.welredor.android.debug

import com.welredor.android.event.db.model.EventEntity
import java.util.Date

data class EventTracked(
    override val name: String,
    override val time: Date,
    override val viewId: String?,
    override val properties: Map<String, Any>
) : Event {
    companion object {
        /**
         * The entity's visitId field fills viewId.
         */
        internal fun from(event: EventEntity) =
            EventTracked(
                name = event.name,
                time = event.time,
                viewId = event.visitId,
                properties = event.properties
            )
    }
}
