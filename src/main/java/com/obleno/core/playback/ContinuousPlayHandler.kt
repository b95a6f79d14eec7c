/*
 * Tracks playback of a list of ads. It turns playhead time into position events and tracking
 * reports, and turns volume changes into mute and unmute trackings. After startMonitoring, a
 * main-thread Handler runs verificationRunnable every 500 ms. Each run asks the continuous-play
 * timer for verified media time, passes it to checkCurrentAdQuartiles, then calls checkVolume. The
 * duration, state and started lists run parallel to adsList and are indexed by currentAdIndex,
 * which is -1 when no ad is current.
 */
package com.obleno.core.playback

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleEvent
import com.obleno.common.log.AdLogger
import com.obleno.core.event.AdManagerModuleEvent
import com.obleno.core.state.isActivePlaying
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * This class implements playback tracking for AdManager
 */
abstract class ContinuousPlayHandler(val adsList: MutableList<AdDataForModules>) : ContinuousPlayMonitor, AdBaseManagerForModules {
    companion object {
        /**
         * Delay in seconds under which the current time is treated as the end of the ad
         */
        const val COMPLETE_QUARTILE_TOLERANCE = 0.3;
        /**
         * Default verification period
         */
        const val VERIFICATION_PERIOD = 500L
    }

    // Volume state
    internal var isMute: Boolean? = null
    /**
     * Last known system volume; onVolumeChanged2 treats 0 as muted whatever the player volume is.
     * isMute starts as null, so no mute or unmute tracking fires until something sets it to true
     * or false.
     */
    internal var systemVolume = 0
    // Ad state
    internal var currentAdIndex = -1
    /**
     * Per-ad duration overrides; a missing or null entry falls back to the ad's own duration in
     * getCurrentAdDuration.
     */
    internal val adDurationList = ArrayList<Double?>()
    /**
     * Per-ad state. notifyCurrentAdState reports it, and PlaybackError here stops position events
     * in checkCurrentAdQuartiles.
     */
    internal val adStateList = ArrayList<AdEvent.Type.State>()
    /**
     * Per-ad flag that, together with an active-playing state, gates mute and unmute trackings.
     */
    internal val adStartedPlaying = ArrayList<Boolean>()

    /**
     * Holds the ordered positions for the current ad and the last one fired.
     */
    internal val positionTracker = PlayheadPositions()

    /**
     * Posts verificationRunnable to the main looper, so every periodic check runs on the main
     * thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Lets repeated startMonitoring or stopMonitoring calls return without posting or removing
     * again.
     */
    internal val isVerificationRunning = AtomicBoolean(false)

    override var impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting = ImpressionsAndTrackingsReporting()
    /**
     * Source of verified playhead time; when it is null, checkNow does nothing.
     */
    abstract override var continuousPlay: ContinuousPlayTimer?
    abstract val verificationRunnable: VerificationRunnable

    abstract fun notifyEvent(event: AdEvent)
    abstract fun notifyModuleEvent(event: ModuleEvent)
    /**
     * Called after each playhead check; does nothing unless overridden.
     */
    open fun checkVolume() = Unit

    // Getters
    fun getCurrentAdDuration(): Double {
        val index = currentAdIndex
        if (index == -1) return 0.0
        // Lookup order is the explicit entry in adDurationList, then the ad's own duration, then
        // 0.0. For example, index 1 with adDurationList [30.0] falls through to
        // adsList[1].duration.
        return adDurationList.getOrNull(index) ?: adsList.getOrNull(index)?.duration ?: 0.0
    }


    /**
     * Sends the current ad's stored state as an event and reports its state trackings. Returns
     * silently when no ad is current or either list lacks the index.
     */
    fun notifyCurrentAdState() {
        val index = currentAdIndex
        if (index == -1) return
        val ad = adsList.getOrNull(index) ?: return
        val state = adStateList.getOrNull(index) ?: return
        val audioFocus = isAdFiringEnabled(index)
        notifyEvent(AdEventImpl(state, ad))
        impressionsAndTrackingsReporting.reportTrackings(this, ad, state, audioFocus)
    }


    fun checkCurrentAdQuartiles(currentTime: Double) {
        val index = currentAdIndex
        if (index == -1) return
        val adDuration = getCurrentAdDuration()
        // The negated comparison rejects NaN as well as zero and negative durations.
        if (!(adDuration > 0.0)) return
        // Snaps to the end when within 0.3 s. For example, 29.8 s of a 30 s ad gives 1.0 instead
        // of 0.9933, so the final position still fires if the playhead stops short.
        val ratio = if (abs(currentTime - adDuration) < COMPLETE_QUARTILE_TOLERANCE) 1.0 else currentTime / adDuration
        // The tracker advances before the error check, so positions crossed while the ad is in
        // PlaybackError are consumed and never fired later.
        val newPositions = positionTracker.playHeadChanged(ratio)
        if (adStateList.getOrNull(index) == AdEvent.Type.State.PlaybackError) return
        if (newPositions != null) {
            onPositionsReached(newPositions)
        }
    }

    /**
     * Returns null when there is no timer or the timer reports no continuous play; otherwise runs
     * the quartile check with the time it reports.
     */
    internal fun checkNow(): Unit? {
        val number = continuousPlay?.checkNow() ?: return null
        return checkCurrentAdQuartiles(number.toDouble())
    }

    /**
     * Exposes only NORMAL-format ads. A new list is built on every read, so it does not follow
     * later changes to adsList.
     */
    override val ads: List<AdDataForModules>
        get() {
            val playableAds = mutableListOf<AdDataForModules>()
            adsList.forEach {
                if (it.adFormat == AdFormat.NORMAL) {
                    playableAds.add(it)
                }
            }
            return playableAds
        }

    /**
     * Returns the music stream volume in device steps; without an application context it logs and
     * returns 5.
     */
    fun getMasterVolume(): Int {
        val masterVolume: Int
        val context: Context? = AdSDK.applicationContext
        if (context != null) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            masterVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } else {
            masterVolume = 5
            AdLogger.logCritical("Context required when getting master volume ! Have you initialized the SDK  ?")
        }
        return masterVolume
    }

    internal fun onRun() {
        checkNow()
        checkVolume()
    }

    /**
     * Posts the first pass after 500 ms. The runnable reposts itself, so this single post keeps
     * the loop going until stopMonitoring removes it.
     */
    override fun startMonitoring() {
        if (isVerificationRunning.get()) {
            return
        }
        mainHandler.postDelayed(verificationRunnable, VERIFICATION_PERIOD)
        isVerificationRunning.set(true)
    }

    override fun stopMonitoring() {
        if (!isVerificationRunning.get()) {
            return
        }
        mainHandler.removeCallbacks(verificationRunnable)
        isVerificationRunning.set(false)
    }

    // Callbacks

    fun onVolumeChanged2(volume: Float) {
        // The volume event is sent even with no current ad (index -1 gives null); only the
        // trackings below need an ad.
        val index = currentAdIndex
        val ad: AdDataForModules? = adsList.getOrNull(index)
        notifyModuleEvent(
            AdManagerModuleEvent(
                AdEvent.Type.Other.VolumeChanged,
                this,
                ad,
                mapOf(AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue to volume)
            )
        )
        if (ad == null) return
        val audioFocus = isAdFiringEnabled(index)
        // Active playing includes paused and buffering states, so mute changes during a pause are
        // still reported once the ad has started.
        val didStart = adStartedPlaying.getOrNull(index) == true && adStateList.getOrNull(index)?.isActivePlaying() == true
        // Unmute needs both a positive player volume and a positive system volume. For example,
        // volume 0.5 with systemVolume 0 stays muted.
        if (isMute == true && volume > 0.0 && systemVolume > 0) {
            isMute = false
            if (didStart) {
                impressionsAndTrackingsReporting.reportTrackings(
                    this,
                    ad,
                    Tracking.EventType.UNMUTE,
                    Tracking.MetricType.LINEAR_AD_METRIC,
                    audioFocus
                )
            }
        } else if (isMute == false && (volume == 0.0f || systemVolume == 0)) {
            // Mute when either volume is zero; flipping isMute makes each transition report only
            // once.
            isMute = true
            if (didStart) {
                impressionsAndTrackingsReporting.reportTrackings(
                    this,
                    ad,
                    Tracking.EventType.MUTE,
                    Tracking.MetricType.LINEAR_AD_METRIC,
                    audioFocus
                )
            }
        }
    }


    /**
     * Emits each reached position as an event and reports it with the current duration, in the
     * order the tracker returned them; nothing happens without a current ad.
     */
    fun onPositionsReached(positions: List<AdEvent.Type.Position>) {
        val index = currentAdIndex
        val currentAd = adsList.getOrNull(index) ?: return
        positions.forEach {
            notifyEvent(AdEventImpl(it, currentAd))
            impressionsAndTrackingsReporting.reportTrackings(
                this,
                currentAd,
                getCurrentAdDuration(),
                it,
                isAdFiringEnabled(index)
            )
        }
    }


    /**
     * Decides per ad index whether trackings may fire; every report call here passes this result
     * through.
     */
    abstract fun isAdFiringEnabled(index: Int): Boolean
}
