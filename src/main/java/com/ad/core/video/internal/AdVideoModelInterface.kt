package com.ad.core.video.internal

import android.view.MotionEvent
import android.view.Surface
import com.ad.core.video.AdVideoPlayState
import com.obleno.common.video.AdVideoState

/**
 * What a video view asks of its model, and what the model tells the view; every call names the
 * video view id.
 */
interface AdVideoModelInterface {
    interface Listener {
        fun onInitializationFinished(vid: Int)
        fun onCleanupFinished(vid: Int)
        fun onVideoSizeChanged(vid: Int, width: Int, height: Int)
        fun onVideoStarted(vid: Int)
        fun onVideoEnded(vid: Int)
        fun onVideoBufferingStart(vid: Int)
        fun onVideoBufferingEnd(vid: Int)
        fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?)
        fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState)
        fun onAppStateChanged(vid: Int, isInForeground: Boolean)
    }

    fun setListener(listener: Listener?)
    fun initializeModel()
    fun cleanupModel()
    fun setSurface(surface: Surface)
    fun clearSurface()
    fun setAdVideoState(state: AdVideoState)
    fun notifyMotionEventUp(event: MotionEvent)
    fun fireClickTrackingUrls()
}
