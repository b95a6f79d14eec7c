/*
 * Runnable that ends the playlist manager's current ad with flag false.
 */
package com.obleno.core.manager

internal class EndCurrentAdJob(private val playbackManager: AdPlaylistManager) : Runnable {

    override fun run() {
        playbackManager.endCurrentAd(false)
    }
}
