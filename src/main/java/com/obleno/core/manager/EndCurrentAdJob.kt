package com.obleno.core.manager

private class EndCurrentAdJob(private val playbackManager: AdPlaylistManager) {

    fun run() {
        // Passing false here is the only difference from EndAndPlayCurrentAdJob.
        playbackManager.endCurrentAd(false)
    }
}
