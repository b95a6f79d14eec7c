package com.obleno.common

import android.view.Surface
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState

/**
 * The player the ad managers drive: a playlist of creative URLs played in turn, reporting its
 * state changes to its listeners. InternalAdPlayer is the SDK's own; an app may hand in another.
 */
interface AdPlayer {
    val name: String
    val version: String
    val playerCapabilities: List<PlayerCapabilities>
    val playerState: List<PlayerState>
    var cacheAssetsHint: Boolean
    var enqueueEnabledHint: Boolean
    val isBufferingWhilePaused: Boolean
    var volume: Float
    val currentTime: Double
    val duration: Double?

    fun load(creativeUrlString: String)
    fun play()
    fun pause()
    fun reset()
    fun release()
    fun seekToTrackEnd()
    fun seekTo(position: Double)
    fun enqueue(urlString: String, index: Int)
    fun dequeue(index: Int)
    fun status(): Status
    fun setVideoSurface(surface: Surface)
    fun clearVideoSurface(surface: Surface)
    fun setVideoState(videoState: AdVideoState?)
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    enum class Status {
        INITIALIZED,
        BUFFERING,
        BUFFERING_FINISHED,
        PLAYING,
        PAUSED,
        FINISHED,
        FAILED
    }

    /** One metadata entry of the playing stream: ID3, ICY or event message. */
    data class MetadataItem(val key: String, val value: String)

    interface Listener {
        fun onBuffering() {}
        fun onBufferingFinished() {}
        fun onEnded() {}
        fun onError(msg: String) {}
        fun onLoading(position: Int?) {}
        fun onLoadingFinished(position: Int?) {}
        fun onPause() {}
        fun onPlay() {}
        fun onResume() {}
        fun onSeekToTrackEnd(index: Int) {}
        fun onSkipAd(error: Error) {}
        fun onTrackChanged(position: Int) {}
        fun onVolumeChanged(volume: Float) {}
        fun onMetadata(metadataList: List<MetadataItem>) {}
        fun onVideoSizeChanged(adPlayer: AdPlayer, width: Int, height: Int) {}
    }
}
