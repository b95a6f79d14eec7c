package com.obleno.core.manager

private class EndAndPlayCurrentAdJob(private val playbackManager: AdPlaylistManager) {

    fun run() {
        // The current ad must end before playCurrentAd starts the next one.
        playbackManager.endCurrentAd(true)
        playbackManager.playCurrentAd()
    }
}
