/*
 * Runnable that marks the current ad as resumed, stops buffering, notifies the new state, logs the
 * resume and runs a check.
 */
package com.obleno.core.manager

import com.ad.core.adBaseManager.AdEvent

internal class ResumeCurrentAdJob(private val playbackManager: AdPlaylistManager) : Runnable {

    override fun run() {
        if (playbackManager.isListeningToAdPlayer) {
            val currentIndex = playbackManager.currentAdIndex
            // Nothing happens when the manager isn't listening to the player or the current index
            // is -1.
            if (currentIndex != -1) {
                playbackManager.adStateList[currentIndex] = AdEvent.Type.State.DidResumePlaying
                playbackManager.continuousPlay?.stopBuffering()
                playbackManager.notifyCurrentAdState()
                playbackManager.logResume(playbackManager.ads.getOrNull(playbackManager.currentAdIndex))
                playbackManager.checkNow()
            }
        }
    }
}
