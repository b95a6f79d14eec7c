/*
 * Runnable that calls the playlist manager's skipAd with the stored error.
 */
package com.obleno.core.manager

internal class SkipAdWithErrorJob(private val playbackManager: AdPlaylistManager, private val error: Error) : Runnable {

    override fun run() {
        playbackManager.skipAd(error)
    }
}
