/*
 * Sorts ad states into two groups. States where the ad is under way, including paused, buffering
 * and updated, count as active playing; setup, error, finished, completed and skipped states do
 * not. The when has no else, so adding a state requires a new branch.
 */
package com.obleno.core.state

import com.ad.core.adBaseManager.AdEvent

fun AdEvent.Type.State.isActivePlaying(): Boolean {
    return when (this) {
        AdEvent.Type.State.Unknown,
        AdEvent.Type.State.FirstAdWillInitialize,
        AdEvent.Type.State.Initialized,
        AdEvent.Type.State.PreparingForPlay,
        AdEvent.Type.State.ReadyForPlay,
        AdEvent.Type.State.NotUsed,
        AdEvent.Type.State.PlaybackError,
        AdEvent.Type.State.AllAdsCompleted,
        AdEvent.Type.State.DidFinishPlaying,
        AdEvent.Type.State.Completed,
        AdEvent.Type.State.DidSkip -> false

        AdEvent.Type.State.DidStartPlaying,
        AdEvent.Type.State.DidResumePlaying,
        AdEvent.Type.State.AdUpdated,
        AdEvent.Type.State.WillStartBuffering,
        AdEvent.Type.State.DidFinishBuffering,
        AdEvent.Type.State.DidPausePlaying -> true
    }
}
