package com.obleno.omsdk.tracker

import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.Verification
import com.obleno.common.log.DefaultLogger
import com.obleno.omsdk.adsession.AdEvents
import com.obleno.omsdk.adsession.AdSession
import com.obleno.omsdk.adsession.CreativeType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Measures one ad at a time through an OMSDK session: every call is queued and run in order on
 * one coroutine, so the session sees its events in the order the ad manager reported them.
 */
class OmsdkTracker {
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: OmsdkMediaEvents? = null
    var creativeType: CreativeType? = null
    var duration: Double = 0.0
    var sessionFinished: Boolean = false
    var impressionSent: Boolean = false
    private var mediaEventsFactory: OmsdkMediaEventsFactory? = null

    private val queue = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            for (task in queue) {
                try {
                    task()
                } catch (e: Exception) {
                    DefaultLogger.e("OmsdkTracker", "OMSDK event failed: ${e.message}")
                }
            }
        }
    }

    private fun enqueue(task: suspend () -> Unit) {
        queue.trySend(task)
    }

    fun setupOmsdkFactories() {
        mediaEventsFactory = OmsdkMediaEventsFactory
    }

    /**
     * Opens a session for the ad (ending one still open), then reports it loaded, its impression
     * and its start. A missing skip offset makes the media non-skippable.
     */
    fun setupAndStartOmsdkTracking(
        verifications: List<Verification>,
        adType: Ad.AdType,
        adId: String?,
        skipOffset: Double?,
        duration: Double,
        volume: Float,
        videoViewId: Int?,
    ) {
        enqueue {
            finishSession()
            DefaultLogger.d("OmsdkTracker", "Starting OMSDK session for ad $adId (video view $videoViewId)")
            val type = if (adType == Ad.AdType.VIDEO) CreativeType.VIDEO else CreativeType.AUDIO
            val session = AdSession.createAdSession(
                type,
                verifications.flatMap { verification -> verification.javaScriptResources.orEmpty().map { it.value } }
            )
            creativeType = type
            this.duration = duration
            adSession = session
            adEvents = AdEvents.createAdEvents(session)
            mediaEvents = mediaEventsFactory?.create(session)
            sessionFinished = false
            impressionSent = false
            session.start()
        }
        enqueue { OnLoadedLambda(this, skipOffset ?: duration, true)() }
        enqueue { OnImpressionLambda(this)() }
        enqueue { OnStartLambda(duration, volume, this)() }
    }

    fun onFirstQuartile() = enqueue { OnFirstQuartileLambda(this)() }

    fun onMidpoint() = enqueue { OnMidpointLambda(this)() }

    fun onThirdQuartile() = enqueue {
        DefaultLogger.i("OmsdkTracker", "onThirdQuartile(): Calling OMSDK mediaEvents.thirdQuartile()")
        mediaEvents?.thirdQuartile()
    }

    fun onComplete() = enqueue { OnCompleteLambda(this)() }

    fun onPause() = enqueue { OnPauseLambda(this)() }

    fun onResume() = enqueue { OnResumeLambda(this)() }

    fun onSkip() = enqueue { OnSkipLambda(this)() }

    fun onError(message: String) = enqueue { OnErrorLambda(this, message)() }

    fun finishOmsdkTracking() = enqueue { finishSession() }

    fun isSessionActive(): Boolean = adSession != null && !sessionFinished

    fun handleVolumeChange(volume: Float) {
        if (isSessionActive()) {
            mediaEvents?.volumeChange(volume)
        }
    }

    private fun finishSession() {
        if (isSessionActive()) {
            adSession?.finish()
            sessionFinished = true
            mediaEvents?.reset()
        }
    }

    fun logAdLoadedOk() = DefaultLogger.d("OmsdkTracker", "onLoaded(): OMSDK loaded event sent")

    fun logAdLoadedError() = DefaultLogger.e("OmsdkTracker", "onLoaded(): no OMSDK ad events, loaded event not sent")

    fun logImpressionOk() = DefaultLogger.d("OmsdkTracker", "onImpression(): OMSDK impression sent")

    fun logImpressionError() = DefaultLogger.e("OmsdkTracker", "onImpression(): OMSDK impression not sent")
}
