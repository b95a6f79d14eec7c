package com.obleno.core.video

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Ad
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleEvent
import com.ad.core.video.AdVideoPlayState
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.AdPlayer
import com.obleno.common.video.AdVideoState
import java.lang.ref.WeakReference

/**
 * The model of one video view: told by the video module of the video ads played for its video
 * view id, it gives their player the view's surface and reports the video's course to the view.
 */
class ListFactory(val videoViewId: Int) : AdVideoModelInterface, AdPlayer.Listener, AdSDK.Listener {
    private var listener: WeakReference<AdVideoModelInterface.Listener>? = null
    private var initialized = false
    private var surface: Surface? = null
    private var manager: AdBaseManagerForModules? = null
    private var ad: AdDataForModules? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun setListener(listener: AdVideoModelInterface.Listener?) {
        this.listener = listener?.let { WeakReference(it) }
    }

    override fun initializeModel() {
        if (initialized) return
        initialized = true
        ResourceModule.register(this)
        AdSDK.addListener(this)
        listener?.get()?.onInitializationFinished(videoViewId)
        listener?.get()?.onAppStateChanged(videoViewId, AdSDK.isInForeground)
    }

    override fun cleanupModel() {
        if (!initialized) return
        initialized = false
        ResourceModule.unregister(this)
        AdSDK.removeListener(this)
        detach()
        listener?.get()?.onCleanupFinished(videoViewId)
    }

    override fun setSurface(surface: Surface) {
        this.surface = surface
        manager?.adPlayer?.setVideoSurface(surface)
    }

    override fun clearSurface() {
        surface?.let { manager?.adPlayer?.clearVideoSurface(it) }
        surface = null
    }

    override fun setAdVideoState(state: AdVideoState) {
        manager?.adPlayer?.setVideoState(state)
    }

    /** A touch on the video is no click-through by itself; the view decides that. */
    override fun notifyMotionEventUp(event: MotionEvent) {}

    override fun fireClickTrackingUrls() {
        val currentManager = manager ?: return
        ad?.allVideoClickTrackingUrlStrings?.forEach { UrlEventDispatcher.fireWithMacroExpansion(it, currentManager) }
    }

    /** An event of a manager playing for this view's id, from the video module. */
    internal fun onModuleEvent(event: ModuleEvent) {
        val view = listener?.get()
        when (event.type) {
            AdEvent.Type.State.DidStartPlaying -> {
                val startedAd = event.ad ?: return
                if (startedAd.apparentAdType() != Ad.AdType.VIDEO) return
                attach(event.adBaseManagerForModules, startedAd)
                view?.onVideoStarted(videoViewId)
                view?.onVideoClickThroughChanged(videoViewId, startedAd.getVideoClickThroughUrlString())
                view?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.PLAYING)
            }
            AdEvent.Type.State.DidPausePlaying -> if (ad != null) view?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.PAUSED)
            AdEvent.Type.State.DidResumePlaying -> if (ad != null) view?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.PLAYING)
            AdEvent.Type.State.WillStartBuffering -> if (ad != null) {
                view?.onVideoBufferingStart(videoViewId)
                view?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.BUFFERING)
            }
            AdEvent.Type.State.DidFinishBuffering -> if (ad != null) {
                view?.onVideoBufferingEnd(videoViewId)
                view?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.PLAYING)
            }
            AdEvent.Type.State.Completed, AdEvent.Type.State.AllAdsCompleted -> if (ad != null) {
                detach()
                view?.onVideoEnded(videoViewId)
                view?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.FINISHED)
            }
            else -> {}
        }
    }

    private fun attach(adManager: AdBaseManagerForModules, videoAd: AdDataForModules) {
        if (manager !== adManager) {
            detach()
            manager = adManager
            adManager.adPlayer?.addListener(this)
        }
        ad = videoAd
        surface?.let { adManager.adPlayer?.setVideoSurface(it) }
    }

    private fun detach() {
        manager?.adPlayer?.let { player ->
            player.removeListener(this)
            surface?.let { player.clearVideoSurface(it) }
        }
        manager = null
        ad = null
    }

    override fun onVideoSizeChanged(adPlayer: AdPlayer, width: Int, height: Int) {
        mainHandler.post { listener?.get()?.onVideoSizeChanged(videoViewId, width, height) }
    }

    override fun onUpdateProcessState(newForegroundState: Boolean) {
        listener?.get()?.onAppStateChanged(videoViewId, newForegroundState)
    }
}
