package com.ad.core.video

import android.view.View
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.common.video.AdVideoState
import java.lang.ref.WeakReference

/**
 * What is known of the video views on screen, by video view id: the view (held weakly), its
 * state, its surface and its friendly obstructions.
 */
internal object AdVideoUIManager {
    private class Entry(val view: WeakReference<AdVideoView>) {
        var state: AdVideoState? = null
        var surfaceView: WeakReference<View>? = null
        val obstructions = mutableListOf<AdVideoFriendlyObstruction>()
    }

    private val entries = HashMap<Int, Entry>()

    fun registerVideoView(adVideoView: AdVideoView) = synchronized(entries) {
        if (entries[adVideoView.videoViewId]?.view?.get() !== adVideoView) {
            entries[adVideoView.videoViewId] = Entry(WeakReference(adVideoView))
        }
    }

    fun unregisterVideoView(adVideoView: AdVideoView) = synchronized(entries) {
        if (entries[adVideoView.videoViewId]?.view?.get() === adVideoView) {
            entries.remove(adVideoView.videoViewId)
        }
    }

    fun didChangeVideoState(videoViewId: Int, state: AdVideoState) = synchronized(entries) {
        entries[videoViewId]?.state = state
    }

    fun didPerformVideoClickThrough(videoViewId: Int) {
        AdLogger.log(LogType.d, "AdVideoUIManager", "video click-through on view $videoViewId")
    }

    fun didSetSurface(surfaceView: View, adVideoView: AdVideoView) = synchronized(entries) {
        entries[adVideoView.videoViewId]?.surfaceView = WeakReference(surfaceView)
    }

    fun didRegisterFriendlyObstruction(videoViewId: Int, obstruction: AdVideoFriendlyObstruction) = synchronized(entries) {
        entries[videoViewId]?.obstructions?.add(obstruction)
    }

    fun didUnregisterFriendlyObstruction(videoViewId: Int, obstruction: AdVideoFriendlyObstruction) = synchronized(entries) {
        entries[videoViewId]?.obstructions?.removeAll { it.view == obstruction.view }
    }

    fun didUnregisterAllFriendlyObstruction(videoViewId: Int) = synchronized(entries) {
        entries[videoViewId]?.obstructions?.clear()
    }
}
