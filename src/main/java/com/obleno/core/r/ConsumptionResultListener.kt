package com.obleno.core.r

import com.ad.core.streaming.AdStreamManager
import com.obleno.common.AdPlayer
import com.obleno.common.Utils

/**
 * The stream manager's ear on its player: metadata goes to the manager with the time it came,
 * playback changes of the stream to the manager's listeners. When an ad played in place of the
 * stream ends, the stream plays again.
 */
internal class ConsumptionResultListener(private val manager: AdStreamManager) : AdPlayer.Listener {

    override fun onMetadata(metadataList: List<AdPlayer.MetadataItem>) {
        manager.onMetadataFromPlayer(metadataList, Utils.uptimeMillis)
    }

    override fun onPause() {
        manager.latestUri?.let { uri -> manager.listenerList.forEach { it.didPausePlayingUrl(manager, uri) } }
    }

    override fun onResume() {
        manager.latestUri?.let { uri -> manager.listenerList.forEach { it.didResumePlayingUrl(manager, uri) } }
    }

    override fun onEnded() {
        val uri = manager.latestUri ?: return
        if (manager.isPlayingExtendedAd) {
            manager.playUri(uri, true)
        } else {
            manager.listenerList.forEach { it.didFinishPlayingUrl(manager, uri) }
        }
    }

    override fun onError(msg: String) {
        manager.logPlayError(msg)
        manager.listenerList.forEach { it.onError(manager, Error(msg)) }
    }
}
