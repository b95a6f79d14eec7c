package com.obleno.common.extension

import com.obleno.common.AdPlayer

/** The player's position, never past the duration when the duration is known. */
val AdPlayer.currentPlayHeadWithDurationCap: Double
    get() {
        val duration = this.duration
        return if (duration != null && duration > 0.0) minOf(currentTime, duration) else currentTime
    }
