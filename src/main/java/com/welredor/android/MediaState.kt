/*
 * Models the playback position from play, pause and stop events, deriving the current position
 * from the wall-clock time elapsed since the last resume. Each transition returns a new immutable
 * state and calls updatePercentageViewed with the furthest position reached. Stopped is terminal:
 * every method returns it unchanged.
 */
package com.welredor.android

import kotlin.math.max

internal sealed class MediaState {

    /**
     * maxPositionMs is the furthest position reached so far and never decreases across
     * transitions.
     */
    sealed class Running(open val maxPositionMs: Long) : MediaState() {
        data class Paused(
            override val maxPositionMs: Long,
            val pausedPosition: Long,
        ) : Running(maxPositionMs)

        data class Resumed(
            val resumedTimestamp: Long,
            val resumedPosition: Long,
            override val maxPositionMs: Long,
        ) : Running(maxPositionMs)
    }

    object Stopped : MediaState()

    /**
     * @param position the time into the media that the user seeked to
     * @param currentTime the wall clock when this method was called
     */
    fun resume(position: Long?, currentTime: Long, updatePercentageViewed: (maxPosition: Long) -> Unit): MediaState {
        /**
         * A negative seek position is clamped to 0; null means continue from the known position.
         */
        val initialPosition = position?.coerceAtLeast(0)
        return when (this) {
            is Running.Paused -> {
                Running.Resumed(
                    resumedTimestamp = currentTime,
                    resumedPosition = initialPosition ?: pausedPosition,
                    maxPositionMs = max(initialPosition ?: 0L, maxPositionMs)
                ).also {
                    updatePercentageViewed(it.maxPositionMs)
                }
            }

            is Running.Resumed -> {
                // Resuming while already resumed acts as a seek: from resumedTimestamp 1000 and
                // resumedPosition 5000, a call at 4000 reaches 8000, and with position 2000
                // playback restarts at 2000 while maxPositionMs stays at least 8000.
                val nextPosition = currentTime - resumedTimestamp + resumedPosition
                Running.Resumed(
                    resumedTimestamp = currentTime,
                    resumedPosition = initialPosition ?: nextPosition,
                    maxPositionMs = max(initialPosition ?: 0L, max(nextPosition, maxPositionMs))
                ).also {
                    updatePercentageViewed(it.maxPositionMs)
                }
            }

            else -> this
        }
    }

    fun pause(currentTime: Long, updatePercentageViewed: (maxPosition: Long) -> Unit): MediaState {
        return when (this) {
            is Running.Resumed -> {
                val nextPosition = currentTime - resumedTimestamp + resumedPosition
                Running.Paused(
                    pausedPosition = nextPosition,
                    maxPositionMs = max(nextPosition, maxPositionMs),
                ).also {
                    updatePercentageViewed(it.maxPositionMs)
                }
            }

            else -> this
        }
    }

    fun stop(currentTime: Long, updatePercentageViewed: (maxPosition: Long) -> Unit): MediaState {
        return when (this) {
            is Running.Resumed -> {
                val nextPosition = currentTime - resumedTimestamp + resumedPosition
                updatePercentageViewed(max(nextPosition, maxPositionMs))
                Stopped
            }

            is Running.Paused -> {
                // Stopping while paused reports nothing new, since no time has elapsed since the
                // pause.
                Stopped
            }

            else -> this
        }
    }
}
