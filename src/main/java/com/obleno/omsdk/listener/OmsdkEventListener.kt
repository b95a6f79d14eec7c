/*
 * Turns ad-module events into OMSDK tracking calls on the shared OmsdkPlugin.omsdkModel. Receiving
 * the base manager sets up the factories, and FirstAdWillInitialize stores the ad player.
 * DidStartPlaying opens a tracking session for the current ad, using that player's volume. Pause,
 * resume, quartiles, complete, skip and errors are forwarded to the model. DidFinishPlaying and
 * PlaybackError end tracking, and AllAdsCompleted clears the stored player. Each model call uses a
 * safe call, so while no model is set, events are only logged.
 */
package com.obleno.omsdk.listener

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.obleno.common.AdPlayer
import com.obleno.common.log.DefaultLogger
import com.obleno.omsdk.plugin.OmsdkPlugin

class OmsdkEventListener : ModuleConnector {
    @JvmField
    var adPlayer: AdPlayer? = null

    override fun onEventReceived(event: ModuleEvent) {
        when (event.type) {
            AdEvent.Type.State.FirstAdWillInitialize -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.FirstAdWillInitialize --> Saving adPlayer instance")
                adPlayer = event.adBaseManagerForModules.adPlayer
                DefaultLogger.d("OmsdkPlugin","AdBaseManager created")
            }
            AdEvent.Type.Other.Prepare -> {
                DefaultLogger.d("OmsdkPlugin","Event.Other.Prepare")
            }
            AdEvent.Type.Other.AdAdded -> {
                DefaultLogger.d("OmsdkPlugin","Event.Other.AdAdded")
            }
            AdEvent.Type.Other.AdRemoved -> {
                DefaultLogger.d("OmsdkPlugin","Event.Other.AdRemoved")
            }
            // Volume changes are matched here only so they do nothing. No log is written and the
            // model is not told.
            AdEvent.Type.Other.VolumeChanged -> {
            }
            // A playback error reports its message and then finishes tracking, in that order.
            // Other.Error below only reports and leaves the session open.
            AdEvent.Type.State.PlaybackError -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.PlaybackError - ${event.error?.message}")
                // When either the error or its message is null, the literal "(null message)" is
                // reported instead.
                OmsdkPlugin.omsdkModel?.onError(event.error?.message?:"(null message)")
                OmsdkPlugin.omsdkModel?.finishOmsdkTracking()
            }
            AdEvent.Type.Other.Error -> {
                DefaultLogger.d("OmsdkPlugin","Event.Other.Error - ${event.error?.message}")
                OmsdkPlugin.omsdkModel?.onError(event.error?.message?:"(null message)")
            }
            AdEvent.Type.State.NotUsed -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.NotUsed")
            }
            AdEvent.Type.State.Initialized -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.Initialized - Ad Initialized")
            }
            AdEvent.Type.State.ReadyForPlay -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.ReadyForPlay - Ad ${event.ad?.id} - did finish loading")
            }
            AdEvent.Type.State.DidStartPlaying -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.DidStartPlaying - Ad ${event.ad?.id} - did start playing")
                // A tracking session is opened on each DidStartPlaying, not on ReadyForPlay or
                // Initialized.
                setUpAndStartTracking(event)
            }
            AdEvent.Type.State.DidResumePlaying -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.DidResumePlaying: Ad ${event.ad?.id} - did resume playing")
                OmsdkPlugin.omsdkModel?.onResume()
            }
            AdEvent.Type.State.DidPausePlaying -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.DidPausePlaying - Ad ${event.ad?.id} - did pause playing")
                OmsdkPlugin.omsdkModel?.onPause()
            }
            AdEvent.Type.State.DidFinishPlaying -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.DidFinishPlaying - Ad ${event.ad?.id} - did finish playing")
                // Tracking ends for this ad, but adPlayer stays set, so the next ad's session
                // still picks up its volume.
                OmsdkPlugin.omsdkModel?.finishOmsdkTracking()
            }
            AdEvent.Type.State.AllAdsCompleted -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.AllAdsCompleted - Ad - all ads did finish playing (trigger Omsdk ad session end)")
                // Only the player reference is dropped here. No model method is called for this
                // event.
                adPlayer = null
            }
            AdEvent.Type.State.DidSkip -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.DidSkip - Ad DidSkip")
                OmsdkPlugin.omsdkModel?.onSkip()
            }
            AdEvent.Type.State.AdUpdated -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.AdUpdated: - AdUpdated")
            }
            AdEvent.Type.Position.FirstQuartile -> {
                DefaultLogger.d("OmsdkPlugin","Event.Position.FirstQuartile: Ad ${event.ad?.id} - first quartile")
                OmsdkPlugin.omsdkModel?.onFirstQuartile()
            }
            AdEvent.Type.Position.Midpoint -> {
                DefaultLogger.d("OmsdkPlugin","Event.Position.Midpoint: Ad ${event.ad?.id} - midpoint")
                OmsdkPlugin.omsdkModel?.onMidpoint()
            }
            AdEvent.Type.Position.ThirdQuartile -> {
                DefaultLogger.d("OmsdkPlugin","Event.Position.ThirdQuartile: Ad ${event.ad?.id} - third quartile")
                OmsdkPlugin.omsdkModel?.onThirdQuartile()
            }
            AdEvent.Type.Position.Complete -> {
                DefaultLogger.d("OmsdkPlugin","Event.Position.Complete: Ad ${event.ad?.id} - complete")
                OmsdkPlugin.omsdkModel?.onComplete()
            }
            AdEvent.Type.State.Unknown -> {
                DefaultLogger.d("OmsdkPlugin","Event.State.Unknown")
            }
            else -> { }
        }
    }

    /**
     * The factories are set up here, apart from the per-ad session that setUpAndStartTracking
     * opens. If no model is set, only the log line runs.
     */
    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
        DefaultLogger.d("OmsdkPlugin","AdBaseManager created - Setting up OMSDK Factories")
        OmsdkPlugin.omsdkModel?.setupOmsdkFactories()
    }

    /**
     * Nothing happens when the event carries no ad or no model is set. A null duration becomes
     * 86400.0, and a present one is widened to Double. A null adPlayer gives a volume of 1.0F. The
     * video view id comes from the event's base manager, not from the stored player.
     */
    fun setUpAndStartTracking(event:ModuleEvent){
        // Begin Omsdk Setup
        event.ad?.let { ad ->
            OmsdkPlugin.omsdkModel?.apply {
                this.setupAndStartOmsdkTracking(
                    ad.allVastVerifications,
                    ad.apparentAdType(),
                    ad.id,
                    ad.skipOffset,
                    ad.duration?.toDouble() ?: 86400.0,
                    adPlayer?.volume ?: 1.0F,
                    event.adBaseManagerForModules.videoViewId
                    )
            }
        }
    }
}
