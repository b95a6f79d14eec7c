package com.obleno.core.podcast.internal.rad.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A podcast listening session (table `sessions`), keyed by the podcast url; lastread is when it
 * was last used.
 */
@Entity(tableName = "sessions")
data class SessionModel(
    @PrimaryKey @JvmField var podcastUrl: String,
    @JvmField var sessionId: String? = null,
    @JvmField var timestamp: Long = 0L,
    @JvmField var lastread: Long = 0L,
)
