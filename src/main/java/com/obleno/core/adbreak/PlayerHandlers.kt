package com.obleno.core.adbreak

import com.ad.core.adBaseManager.AdEvent

// The podcast player's callbacks, run on the main thread against the podcast break manager. Each
// concerns the ad break being played, so it does nothing while no break is current.

internal class BufferingHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        if (manager.currentAdIndex == -1) return
        manager.continuousPlay?.startBuffering()
        manager.updateAdState(AdEvent.Type.State.WillStartBuffering)
    }
}

internal class BufferingFinishedHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        if (manager.currentAdIndex == -1) return
        manager.continuousPlay?.stopBuffering()
        manager.updateAdState(AdEvent.Type.State.DidFinishBuffering)
    }
}

/** The podcast ended: the break playing in it ends with it. */
internal class EndedHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        manager.endCurrentAd()
    }
}

/** A player error marks the current ad as failed. */
internal class ErrorHandler(private val manager: AdBreakManager, private val error: String) : Runnable {
    override fun run() {
        if (manager.currentAdIndex == -1) return
        manager.updateAdState(AdEvent.Type.State.PlaybackError)
    }
}

internal class LoadingHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        if (manager.currentAdIndex == -1) return
        manager.continuousPlay?.startBuffering()
    }
}

internal class LoadingFinishedHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        if (manager.currentAdIndex == -1) return
        manager.continuousPlay?.stopBuffering()
    }
}

internal class PauseHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        val index = manager.currentAdIndex
        if (index == -1) return
        manager.adStateList[index] = AdEvent.Type.State.DidPausePlaying
        manager.checkNow()
        manager.continuousPlay?.stopRecordingContinuousPlay()
        manager.notifyCurrentAdState()
    }
}

internal class ResumeHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        val index = manager.currentAdIndex
        if (index == -1) return
        val state = manager.adStateList[index]
        if (state != AdEvent.Type.State.DidPausePlaying) return
        manager.adStateList[index] = AdEvent.Type.State.DidResumePlaying
        manager.continuousPlay?.startRecordingContinuousPlay()
        manager.notifyCurrentAdState()
    }
}

internal class VolumeChangedHandler(private val manager: AdBreakManager, private val volume: Float) : Runnable {
    override fun run() {
        manager.onVolumeChanged2(volume)
    }
}

/** The device volume changed: reported as a volume change at the player's own volume. */
internal class VolumeUpdateHandler(private val manager: AdBreakManager) : Runnable {
    override fun run() {
        manager.onVolumeChanged2(manager.adPlayer?.volume ?: 1.0f)
    }
}
