/*
 * Sends each manager listener the stored current time and the player's duration, or 0.0 if
 * unknown.
 */
package com.obleno.core.events

import com.ad.core.podcast.AdPodcastManager

class PlayHeadReporter(private val manager: AdPodcastManager, private val currentTime: Double) {

    fun report() {
        for (listener in manager.listeners) {
            listener.onPlayHeadReport(manager, currentTime, manager.player.duration ?: 0.0)
        }
    }
}
