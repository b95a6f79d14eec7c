/*
 * Snapshot of a published event: its name, time, view id and properties, together with the
 * server's response. It is built from a stored event entity.
 */
package com.welredor.android.debug

import com.welredor.android.event.db.model.EventEntity
import java.util.Date

data class EventPublished(
    override val name: String,
    override val time: Date,
    override val viewId: String?,
    override val properties: Map<String, Any>,
    val serverResponse: ServerResponse
) : Event {
    companion object {
        /**
         * The entity's visitId field fills viewId.
         */
        internal fun from(event: EventEntity, serverResponse: ServerResponse) =
            EventPublished(
                name = event.name,
                time = event.time,
                viewId = event.visitId,
                properties = event.properties,
                serverResponse = serverResponse
            )
    }
}
