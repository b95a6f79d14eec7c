package com.obleno.core.manager

private class SkipAdWithErrorJob(private val playbackManager: AdPlaylistManager, private val error: Error) {

    fun run() {
        // Hands the error to skipAd so the skipped ad is reported with its cause.
        playbackManager.skipAd(error)
    }
}
