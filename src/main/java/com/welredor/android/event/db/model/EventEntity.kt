package com.welredor.android.event.db.model

import java.util.Date

/** A tracked event as the SDK keeps and publishes it. */
internal data class EventEntity(
    val name: String,
    val time: Date,
    val visitId: String?,
    val sessionId: String?,
    val userId: String,
    val properties: Map<String, Any>,
)
