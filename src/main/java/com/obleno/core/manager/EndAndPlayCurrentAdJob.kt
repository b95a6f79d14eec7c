/*
 * Runnable that ends the current ad with flag true, then plays the current ad.
 */
package com.obleno.core.manager

internal class EndAndPlayCurrentAdJob(private val playbackManager: AdPlaylistManager) : Runnable {

    override fun run() {
        playbackManager.endCurrentAd(true)
        playbackManager.playCurrentAd()
    }
}
