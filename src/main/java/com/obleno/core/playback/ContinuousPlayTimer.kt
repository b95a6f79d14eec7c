package com.obleno.core.playback

import com.obleno.common.AdPlayer
import com.obleno.common.Utils

/** A timer that tracks player's continuous playback time.
 *
 * ContinuousPlayTimer keeps track of:
 *  - media player's current playback time,
 *  - player's buffering time,
 *  - user's playback time,
 *  which are used to correctly detect quartile, milestone and progress trackings.
 *
 * @param player Player that will be monitored.*/
class ContinuousPlayTimer(
    private val player: AdPlayer?
) {
    /**
     * The allowed drift between media time and wall-clock play time is bufferCount * MAX_FACTOR +
     * TOLERANCE seconds. For example, 2 buffers allow 0.8 s.
     */
    companion object {
        /**
         max factor for ContinuousPlay detection.
         */
        private const val MAX_FACTOR = 0.05
        private const val TOLERANCE = 0.7
    }

    /**
     * Start media time in seconds. Can be null if recorded is not started or last recording was not stopped.
     */
    private var startTime: Double? = null

    /** Start uptime in seconds. Can be null if recorded is now started or the last recording was not stopped. */
    private var recordStartUptime: Double? = null
    /** Start buffering  uptime in seconds. Can be null if not buffering or the last buffering was not stopped. */
    private var bufferStartUptime: Double? = null
    private var playedDuration: Double = 0.0
    private var bufferedDuration: Double = 0.0
    private var bufferCount: Int = 0

    /**
     * Return the continuously played media time in seconds,
     * or null if no continuous play was detected (the recording is then reset).
     */
    internal fun checkNow(): Double? {
        val startMediaTime = startTime
        val currentMediaTime = player?.currentTime
        val startUpTime = recordStartUptime
        val startBufferingUpTime = bufferStartUptime
        val stopTime = Utils.uptimeMillis/1000.0
        var done = bufferedDuration
        var play = playedDuration
        if (startUpTime != null) {
            // Includes the still-open recording and buffering intervals without closing them.
            play += stopTime - startUpTime
            if (startBufferingUpTime != null) {
                done += stopTime - startBufferingUpTime
            }
        }
        if (startMediaTime != null && currentMediaTime != null) {
            val elapsed = currentMediaTime - startMediaTime
            val delta = Math.abs(elapsed - (play - done))
            return if (delta > bufferCount * MAX_FACTOR + TOLERANCE) {
                startTime = null
                recordStartUptime = null
                bufferStartUptime = null
                playedDuration = 0.0
                bufferedDuration = 0.0
                bufferCount = 0
                if (player?.status() == AdPlayer.Status.PLAYING) {
                    startRecordingContinuousPlay()
                }
                null
            } else {
                elapsed
            }
        } else {
            startTime = null
            recordStartUptime = null
            bufferStartUptime = null
            playedDuration = 0.0
            bufferedDuration = 0.0
            bufferCount = 0
            if (player?.status() == AdPlayer.Status.PLAYING) {
                startRecordingContinuousPlay()
            }
            return null
        }
    }

    /**
     * Only counts buffering during an active recording. A repeated call while already buffering is
     * ignored.
     */
    internal fun startBuffering() {
        if (startTime != null || recordStartUptime != null) {
            if (bufferStartUptime == null) {
                bufferStartUptime = Utils.uptimeMillis/1000.0
                bufferCount += 1
            }
        }
    }

    /**
     * The offset backdates both the media and uptime starts equally, so time already played counts
     * toward continuity. This is a no-op if recording already started.
     */
    internal fun startRecordingContinuousPlay(offset: Double = 0.0) {
        if (startTime == null && recordStartUptime == null) {
            // Offset time 
            if (player != null) {
                startTime = player.currentTime - offset - (playedDuration - bufferedDuration)
                recordStartUptime = Utils.uptimeMillis / 1000.0 - offset
            } else {
                startTime = 0.0
                recordStartUptime = Utils.uptimeMillis/1000.0
            }
        }
    }

    internal fun stopBuffering() {
        if (startTime == null && recordStartUptime == null) return
        val begin = bufferStartUptime ?: return
        bufferedDuration = Utils.uptimeMillis/1000.0 - begin + bufferedDuration
        bufferStartUptime = null
    }

    /**
     * Accumulates played uptime and closes the recording. Open buffering and bufferedDuration
     * are left as they are.
     */
    internal fun stopRecordingContinuousPlay() {
        val start = startTime ?: return
        if (recordStartUptime != null) {
            val end = Utils.uptimeMillis / 1000.0
            playedDuration = end - (recordStartUptime ?: end) + playedDuration
            startTime = null
            recordStartUptime = null
            bufferCount = 0
        }
    }
}
