package com.obleno.core.manager

import com.ad.core.adBaseManager.AdEvent
import com.obleno.common.macro.VASTErrorCode

// The ad player's callbacks, run on the main thread against the playlist manager. Each does
// nothing once the manager stopped listening to the player.

internal class BufferingTask(private val adManager: AdPlaylistManager) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer || adManager.currentAdIndex == -1) return
        adManager.continuousPlay?.startBuffering()
        adManager.updateAdState(AdEvent.Type.State.WillStartBuffering)
    }
}

internal class BufferingFinishedTask(private val adManager: AdPlaylistManager) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer || adManager.currentAdIndex == -1) return
        adManager.continuousPlay?.stopBuffering()
        adManager.updateAdState(AdEvent.Type.State.DidFinishBuffering)
    }
}

/** The player reached the end of its queue: the current ad ends, and advancing may play the next. */
internal class EndedTask(private val adManager: AdPlaylistManager) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer) return
        adManager.onEndedCalled = true
        adManager.endCurrentAd(true)
    }
}

/** A player error marks the failing ad; when that is the current ad, it ends. */
internal class ErrorTask(private val adManager: AdPlaylistManager, private val msg: String) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer) return
        adManager.notifyError(msg, VASTErrorCode.GENERAL_LINEAR_ERROR)
        val index = adManager.currentAdIndex
        if (index != -1 && adManager.adStateList.getOrNull(index) == AdEvent.Type.State.PlaybackError) {
            adManager.endCurrentAd(false)
        }
    }
}

/** The ad at the position (the current one when none is given) is loading. */
internal class LoadingTask(private val adManager: AdPlaylistManager, private val position: Int?) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer) return
        val index = position ?: adManager.currentAdIndex
        if (index == -1 || index >= adManager.adStateList.size) return
        if (index == adManager.currentAdIndex) {
            adManager.continuousPlay?.startBuffering()
            adManager.updateAdState(AdEvent.Type.State.PreparingForPlay)
        } else {
            adManager.adStateList[index] = AdEvent.Type.State.PreparingForPlay
        }
    }
}

/** The ad at the position is ready; for the current ad its Loaded position is reported. */
internal class LoadingFinishedTask(private val adManager: AdPlaylistManager, private val position: Int?) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer) return
        val index = position ?: adManager.currentAdIndex
        if (index == -1 || index >= adManager.adStateList.size) return
        if (index == adManager.currentAdIndex) {
            adManager.continuousPlay?.stopBuffering()
            adManager.updateAdState(AdEvent.Type.State.ReadyForPlay)
            adManager.positionTracker.newPositionReached(AdEvent.Type.Position.Loaded)?.let {
                adManager.onPositionsReached(it)
            }
        } else {
            adManager.adStateList[index] = AdEvent.Type.State.ReadyForPlay
        }
    }
}

internal class PauseTask(private val adManager: AdPlaylistManager) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer) return
        val index = adManager.currentAdIndex
        if (index == -1) return
        adManager.adStateList[index] = AdEvent.Type.State.DidPausePlaying
        adManager.checkNow()
        adManager.continuousPlay?.stopRecordingContinuousPlay()
        adManager.notifyCurrentAdState()
        adManager.logPause(adManager.adsList.getOrNull(index))
    }
}

internal class PlayTask(private val adManager: AdPlaylistManager) : Runnable {
    override fun run() {
        if (!adManager.isListeningToAdPlayer) return
        adManager.logPlay(adManager.adsList.getOrNull(adManager.currentAdIndex))
        adManager.playCurrentAd()
    }
}

internal class VolumeChangedTask(private val adManager: AdPlaylistManager, private val volume: Float) : Runnable {
    override fun run() {
        adManager.onVolumeChanged2(volume)
    }
}

/** The device volume changed: reported like a player volume change, with the new system volume. */
internal class MasterVolumeChangedTask(private val adManager: AdPlaylistManager, private val volume: Float) : Runnable {
    override fun run() {
        adManager.onVolumeChanged2(volume)
    }
}
