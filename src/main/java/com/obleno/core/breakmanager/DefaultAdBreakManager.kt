package com.obleno.core.breakmanager

import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.module.ModuleEvent
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.core.event.AdManagerModuleEvent
import com.obleno.core.playback.AdEventImpl
import com.obleno.core.playback.ContinuousPlayHandler
import com.obleno.core.playback.ContinuousPlayTimer
import com.obleno.core.playback.VerificationRunnable
import java.lang.ref.WeakReference

/**
 * The ad break of a live stream: the ads the stream announces are inserted as they come and play
 * at once, each one ending the one before. The break lasts from activate to deactivate.
 */
class DefaultAdBreakManager : ContinuousPlayHandler(ArrayList()) {
    override var continuousPlay: ContinuousPlayTimer? = null
    override var analyticsLifecycle: AnalyticsLifecycle? = null
    override var analyticsCustomData: AnalyticsCustomData?
        get() = analyticsLifecycle?.customData
        set(value) {
            val lifecycle = analyticsLifecycle
            analyticsLifecycle = if (lifecycle != null) AnalyticsLifecycle(value, lifecycle.id) else AnalyticsLifecycle(value)
        }
    override var macroContext: MacroContext? = null
    override val currentTime: Double
        get() = adPlayer?.currentTime ?: 0.0
    override var videoViewId: Int? = null
    override var palNonceHandler: PalNonceHandlerInterface? = null
    override var adBaseManagerAdapter: AdBaseManagerAdapter? = null
    override var adPlayer: AdPlayer? = null
    internal var adBaseManagerListener: AdBaseManagerListener? = null
    internal var adManagerModuleListeners: HashSet<AdManagerModuleListener> = hashSetOf()
    private val firingEnabled: MutableList<Boolean> = mutableListOf()

    override val verificationRunnable: VerificationRunnable = VerificationRunnable(WeakReference(this))

    override fun setListener(listener: AdBaseManagerListener) {
        adBaseManagerListener = listener
    }

    override fun removeAdBaseManagerListener() {
        adBaseManagerListener = null
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        adBaseManagerAdapter = adapter
    }

    override fun removeAdBaseManagerAdapter() {
        adBaseManagerAdapter = null
    }

    override fun isAdFiringEnabled(index: Int): Boolean = firingEnabled.getOrNull(index) ?: false

    override fun notifyEvent(event: AdEvent) {
        adBaseManagerListener?.onEventReceived(this, event)
        adManagerModuleListeners.forEach { it.onEventReceived(this, event) }
    }

    override fun notifyModuleEvent(event: ModuleEvent) {
        adManagerModuleListeners.forEach { it.onModuleEventReceived(this, event) }
    }

    override fun addAd(adData: AdDataForModules) {
        notifyModuleEvent(AdManagerModuleEvent(AdEvent.Type.Other.AdAdded, this, adData))
    }

    internal fun activate(player: AdPlayer) {
        adPlayer = player
        notifyEvent(AdEventImpl(AdEvent.Type.State.FirstAdWillInitialize, null))
    }

    /** Ends the ad playing and the break. */
    internal fun deactivate() {
        endCurrentAd()
        notifyEvent(AdEventImpl(AdEvent.Type.State.AllAdsCompleted, null))
        adPlayer = null
    }

    /**
     * An ad announced by the stream ends the current one and starts at once. Its duration is the
     * one the stream announced, when it gave one.
     */
    internal fun insertAd(ad: AdDataForModules, duration: Double?, timestamp: Long?, isExtension: Boolean) {
        endCurrentAd()
        adsList.add(ad)
        adStateList.add(AdEvent.Type.State.Initialized)
        adStartedPlaying.add(false)
        adDurationList.add(duration ?: ad.duration)
        firingEnabled.add(adBaseManagerAdapter?.isAdFiringEnabled(this, ad) ?: true)
        currentAdIndex = adsList.size - 1
        addAd(ad)

        positionTracker.cleanup()
        impressionsAndTrackingsReporting.cleanup()
        continuousPlay = ContinuousPlayTimer(adPlayer)
        continuousPlay?.startRecordingContinuousPlay()
        startMonitoring()
        for (state in listOf(AdEvent.Type.State.Initialized, AdEvent.Type.State.PreparingForPlay, AdEvent.Type.State.ReadyForPlay)) {
            updateAdState(state)
        }
        positionTracker.newPositionReached(AdEvent.Type.Position.Loaded)?.let { onPositionsReached(it) }
        updateAdState(AdEvent.Type.State.DidStartPlaying)
        positionTracker.addProgressPositions(ad, getCurrentAdDuration())
        impressionsAndTrackingsReporting.reportImpressions(this, ad, firingEnabled[currentAdIndex])
        checkNow()
    }

    /** A companion the stream sent for an ad of the break: the ad shows it from now on. */
    internal fun addCompanion(adId: String, htmlData: String) {
        val ad = adsList.lastOrNull { it.id == adId } ?: return
        ad.addAdCompanion(htmlData)
        notifyEvent(AdEventImpl(AdEvent.Type.State.AdUpdated, ad))
    }

    internal fun markCompanionOnAd(adId: String) {
        adsList.lastOrNull { it.id == adId }?.hasCompanion = true
    }

    override fun skipAd() {
        val index = currentAdIndex
        if (index == -1) return
        adStateList[index] = if (adStartedPlaying[index]) AdEvent.Type.State.DidSkip else AdEvent.Type.State.NotUsed
        stopRecording()
        notifyCurrentAdState()
        currentAdIndex = -1
    }

    internal fun endCurrentAd() {
        if (currentAdIndex == -1) return
        stopRecording()
        if (adStartedPlaying[currentAdIndex]) {
            updateAdState(AdEvent.Type.State.DidFinishPlaying)
        }
        updateAdState(AdEvent.Type.State.Completed)
        currentAdIndex = -1
    }

    private fun stopRecording() {
        checkNow()
        continuousPlay?.stopRecordingContinuousPlay()
        checkNow()
        stopMonitoring()
        continuousPlay = null
    }

    private fun updateAdState(state: AdEvent.Type.State) {
        val index = currentAdIndex
        if (index < 0 || index >= adsList.size) return
        adStateList[index] = state
        if (state == AdEvent.Type.State.DidStartPlaying) {
            adStartedPlaying[index] = true
        }
        notifyEvent(AdEventImpl(state, adsList[index]))
    }
}
