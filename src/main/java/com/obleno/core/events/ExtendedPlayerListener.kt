/*
 * Handles playback events from the extended-ad player for the AdPodcastManager. If that player
 * ends or fails while isPlayingExtendedAd is set, the ad is removed, the extended player is reset,
 * the flag is cleared and the main player resumes. Errors, pauses and resumes are also passed to
 * each manager listener on the main thread.
 */
package com.obleno.core.events

import com.ad.core.podcast.AdPodcastManager
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer

class ExtendedPlayerListener(private val manager: AdPodcastManager): AdPlayer.Listener {

    override fun onPlay() {

    }

    override fun onEnded() {
        // Extended ad is over: drop it and resume the main player
        if(manager.isPlayingExtendedAd){
            // When adBreakManager is null, removal is skipped, but the reset and hand-back to the
            // main player still happen.
            manager.adBreakManager?.removeExtendedAd()
            manager.extendedPlayer.reset()
            // Clearing the flag means any later ended or error callback skips this teardown.
            manager.isPlayingExtendedAd = false
            manager.player.play()
        }
    }

    override fun onError(error: String) {
        // This uses the same teardown as onEnded, so the main player has resumed before listeners
        // hear of the error.
        if(manager.isPlayingExtendedAd){
            manager.adBreakManager?.removeExtendedAd()
            manager.extendedPlayer.reset()
            manager.isPlayingExtendedAd = false
            manager.player.play()
        }
        UtilsPhone.runIfOnMainThread {
            for (listener in manager.listeners) {
                listener.onError(manager, Error(error))
            }
        }
    }

    override fun onResume() {
        UtilsPhone.runIfOnMainThread {
            // Nothing is reported while latestUri is null.
            manager.latestUri?.let { url ->
                for (listener in manager.listeners) {
                    listener.didResumePlayingUrl(manager, url)
                }
            }
        }
    }

    override fun onPause() {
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

    }

}
