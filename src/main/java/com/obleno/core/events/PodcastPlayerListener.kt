/*
 * Turns main podcast-player events into manager actions and listener callbacks. Play and resume
 * start play-head monitoring, while pause, error and end stop it. On end, the manager also updates
 * and ends playback before listeners hear that the latest URI finished. Most callbacks go through
 * UtilsPhone.runIfOnMainThread, but the play-head report after loading is sent directly. Metadata
 * keyed RAD is passed to the manager.
 */
package com.obleno.core.events

import com.ad.core.podcast.AdPodcastManager
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer

class PodcastPlayerListener(private val manager: AdPodcastManager): AdPlayer.Listener {

    override fun onPlay() {
        manager.startMonitoringPlayHead()
    }

    override fun onEnded() {
        // update() runs while play-head monitoring is still active, before it is stopped.
        manager.update()
        manager.stopMonitoringPlayHead()
        manager.onEndPlayback()

        UtilsPhone.runIfOnMainThread {
            manager.latestUri?.let { url ->
                for (listener in manager.listeners) {
                    listener.didFinishPlayingUrl(manager, url)
                }
            }
        }
    }

    override fun onError(error: String) {
        manager.stopMonitoringPlayHead()

        UtilsPhone.runIfOnMainThread {
            for (listener in manager.listeners) {
                listener.onError(manager, Error(error))
            }
        }
    }

    override fun onResume() {
        manager.startMonitoringPlayHead()

        UtilsPhone.runIfOnMainThread {
            manager.latestUri?.let { url ->
                for (listener in manager.listeners) {
                    listener.didResumePlayingUrl(manager, url)
                }
            }
        }
    }

    override fun onPause() {
        manager.stopMonitoringPlayHead()

        UtilsPhone.runIfOnMainThread {
            manager.latestUri?.let { url ->
                for (listener in manager.listeners) {
                    listener.didPausePlayingUrl(manager, url)
                }
            }
        }
    }

    override fun onBuffering() {

    }

    override fun onBufferingFinished() {

    }

    override fun onSeekToTrackEnd(position: Int) {

    }

    override fun onLoading(progress: Int?) {

    }

    override fun onLoadingFinished(progress: Int?) {
        // As soon as loading ends, listeners get the current position, with duration falling back
        // to 0.0 when the player reports none.
        manager.listeners.forEach {
            it.onPlayHeadReport(
                manager,
                manager.player.currentTime,
                manager.player.duration ?: 0.0
            )
        }
    }

    override fun onMetadata(metadataList: List<AdPlayer.MetadataItem>) {
        // Only the first item keyed RAD is used. If latestUri is null, toString() passes the text
        // "null".
        metadataList.firstOrNull { it.key == "RAD" }?.let {
            manager.onRadMetadata(manager.latestUri.toString(), it.value)
        }
    }

}
