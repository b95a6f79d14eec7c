/*
 * Keeps one ad's sorted playback positions, made of the defaults plus progress points taken from
 * the ad's trackings, and a cursor to the last position fired. playHeadChanged and
 * newPositionReached only move the cursor forward and return the positions passed since the
 * previous call, so each position fires once. cleanup restores the defaults and the cursor for the
 * next ad.
 */
package com.obleno.core.playback

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.module.AdDataForModules

internal class PlayheadPositions {
    private var positions: List<AdEvent.Type.Position> = AdEvent.Type.Position.defaultPositions()
    private var currentPositionIndex: Int = -1

    /**
     * Converts PROGRESS trackings to fractions of the ad. A time offset of 15 on a 60 s ad gives
     * 0.25, and a 25 percent offset also gives 0.25. Time offsets are dropped when duration is 0
     * or less, and values outside 0..1 are removed before merging and sorting.
     */
    internal fun addProgressPositions(ad: AdDataForModules, duration: Double) {
        val trackings = ad.trackingEvents(Tracking.EventType.PROGRESS, Tracking.MetricType.LINEAR_AD_METRIC)
        if (trackings.isEmpty()) return
        val progressTrackings = trackings.map {
            val offsetType = it.offsetType() ?: return@map null
            when {
                offsetType is Tracking.OffsetType.Time && duration > 0 -> AdEvent.Type.Position.Progress(offsetType.value.toDouble() / duration)
                offsetType is Tracking.OffsetType.Percent -> AdEvent.Type.Position.Progress(offsetType.value.toDouble() / 100)
                else -> null
            }
        }.mapNotNull { it }

        positions = (positions.toMutableList() + progressTrackings.filter {
            when (it) {
                is AdEvent.Type.Position.Progress -> it.position in 0.0..1.0
                else -> true
            }
        }).toList().sortedWith(PositionComparator())
    }

    internal fun cleanup() {
        positions = AdEvent.Type.Position.defaultPositions()
        currentPositionIndex = -1
    }

    /**
     * Jumps the cursor to a known position and returns it along with every skipped one. Returns
     * null for an unknown position or one at or behind the cursor.
     */
    internal fun newPositionReached(newPosition: AdEvent.Type.Position): List<AdEvent.Type.Position>? {
        val index = positions.indexOfFirst { it == newPosition }
        if (index != -1 && currentPositionIndex < index) {
            val start = currentPositionIndex
            currentPositionIndex = index
            return positions.subList(start + 1, index + 1)
        } else {
            return null
        }
    }

    /**
     * Works on fractions of the ad. With positions firing at 0, 0.25 and 0.5 and the cursor at -1,
     * a playhead of 0.5 returns all three. Returns null when the playhead has not passed the
     * current position's threshold or crosses nothing new.
     */
    internal fun playHeadChanged(playHead: Double): List<AdEvent.Type.Position>? {
        val start = currentPositionIndex
        if (currentPositionIndex >= 0) {
            val position = positions[currentPositionIndex]
            if (playHead <= position.whenToFire()) {
                return null
            }
        }
        while (currentPositionIndex + 1 < positions.size) {
            val nextPosition = positions[currentPositionIndex + 1].whenToFire()
            if (nextPosition <= playHead) {
                currentPositionIndex += 1
            } else {
                break
            }
        }
        if (start == currentPositionIndex) {
            return null
        }
        return positions.subList(start + 1, currentPositionIndex + 1)
    }
}
