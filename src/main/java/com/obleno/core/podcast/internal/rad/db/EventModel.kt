package com.obleno.core.podcast.internal.rad.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored tracking event of a podcast session (table `events`); an id of 0 lets SQLite assign one
 * on insert, and a lockedTimestamp of 0 means the event is not locked.
 */
@Entity(tableName = "events")
data class EventModel(
    @PrimaryKey(autoGenerate = true) @JvmField var id: Int = 0,
    @JvmField var sessionId: String? = null,
    @JvmField var trackingUrl: String? = null,
    @JvmField var eventTime: String? = null,
    @JvmField var triggerTimestamp: Long = 0L,
    @JvmField var topLevelParams: String? = null,
    @JvmField var customParams: String? = null,
    @JvmField var lockedTimestamp: Long = 0L,
)
