/*
 * Turns ad playback state events into lifecycle calls on a detector subclass.
 * adBaseManagerStateChanged records the wanted state in private flags and the playback timing in
 * startTimeLogic, then updateDetecting compares those flags with what has already been applied and
 * calls start, pause, resume or stop once per change, telling DetectorRegistry when detection
 * starts and stops. Nothing is applied until the init coroutine has asked for the connected
 * wearable nodes. When playback finishes, finish is posted after an extendable time, and once
 * finished every later state event is ignored.
 */
package com.obleno.interactivead.detector

import android.os.Handler
import android.os.Looper
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.wear.communication.WatchMessageSender
import com.obleno.interactivead.manager.ActiveAdListener
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Base detector class.
 */
abstract class BaseDetector : Detector {

    /**
     * Given in seconds and used only when the params are not DetectorParams; it is multiplied by
     * 1000, so 2.5 becomes a 2500 ms delay before finish.
     */
    internal abstract var defaultExtendableTime: Double

    abstract override val methodTypeData: MethodTypeData

    abstract fun start()

    abstract fun stop()

    abstract fun resume()

    abstract fun pause()

    /**
     * Held weakly so the detector does not keep its tracker alive; cleanUp reports the finish
     * through it.
     */
    final override var listener: WeakReference<DetectionTracker>? = null
    internal open var initialInactivityTime: Double? = null
    internal var defaultInitialInactivityTime: Double = 0.0
    internal var detectDuration: Double? = null

    /**
     * Terminal flag: nothing in this class clears it, and adBaseManagerStateChanged returns at
     * once while it is set.
     */
    private var finished: Boolean = false
    private var started: Boolean = false
    /**
     * detectionStarted and pauseApplied record what has already been applied to the subclass,
     * while started and paused record what is wanted; updateDetecting acts only where the two
     * differ.
     */
    private var detectionStarted: Boolean = false
    private var paused: Boolean = false
    private var pauseApplied: Boolean = false
    private var adPlaying: Boolean = false
    private var finishDelayed: Boolean = false

    /**
     * Null when the node query threw or has not finished yet.
     */
    internal var connectedWearables: List<Node>? = null
    /**
     * Set true even when the query failed, so a failed query does not hold detection back for
     * ever.
     */
    internal var hasObtainedConnectedWearables: Boolean = false

    internal val startTimeLogic = StartTimeLogic(this)
    internal var watchMessageSender: WatchMessageSender? = null

    companion object {
        const val WATCH_TRACKING_DECORATOR_PARAM_KEY = "aw_0_awz.wsdk"
        const val WATCH_TRACKING_DECORATOR_PARAM_VALUE = "1"
    }

    /**
     * When applicationContext is null no query runs, and hasObtainedConnectedWearables stays
     * false. The coroutine runs on the main dispatcher and calls updateDetecting afterwards, so a
     * DidStartPlaying that arrived earlier is applied then.
     */
    init {
        AdSDK.applicationContext?.let { context ->
            watchMessageSender = WatchMessageSender(context)
            // Detection only starts once the connected wearables are known
            GlobalScope.launch(Dispatchers.Main) {
                connectedWearables = try {
                    Wearable.getNodeClient(context).connectedNodes.await()
                } catch (e: Exception) {
                    null
                }
                hasObtainedConnectedWearables = true
                updateDetecting()
            }
        }
    }

    /**
     * Branches that return skip the trailing updateDetecting; the others fall through to it. d is
     * used only on resume, as the offset given to checkOffset.
     */
    internal fun adBaseManagerStateChanged(newState: AdEvent.Type.State, d: Double? = null) {
        if (finished) {
            return
        } else {
            when (newState) {
                AdEvent.Type.State.Unknown -> {
                    return
                }

                AdEvent.Type.State.NotUsed -> {
                    return
                }

                // Clears the wanted flags, so the updateDetecting here stops a detection that was
                // running.
                AdEvent.Type.State.Initialized -> {
                    started = false
                    paused = false
                    adPlaying = false
                    finishDelayed = false
                    updateDetecting()
                    startTimeLogic.cleanLogic()
                    return
                }

                AdEvent.Type.State.DidResumePlaying -> {
                    // Resume, pause and buffering events are ignored until DidStartPlaying has set
                    // adPlaying.
                    if (!adPlaying) {
                        return
                    } else {
                        // paused changes only after detection has begun, so a pause that comes
                        // before start is not replayed later.
                        if (detectionStarted) {
                            paused = false
                        }
                        startTimeLogic.markStartTimestamp()
                        startTimeLogic.checkOffset(d)
                    }
                }

                AdEvent.Type.State.DidPausePlaying -> {
                    if (!adPlaying) {
                        return
                    } else {
                        if (detectionStarted) {
                            paused = true
                        }
                        // Playing time up to the pause is banked in startTimeLogic, and a later
                        // resume marks a new start timestamp.
                        startTimeLogic.addSpentTime()
                    }
                }

                AdEvent.Type.State.ReadyForPlay,
                AdEvent.Type.State.DidFinishBuffering -> {
                    if (!adPlaying) {
                        return
                    } else {
                        startTimeLogic.markStartTimestamp()
                    }
                }

                AdEvent.Type.State.DidStartPlaying -> {
                    started = true
                    adPlaying = true
                    // The timing is set up with detectDuration before the first timestamp; the
                    // trailing updateDetecting then starts detection.
                    startTimeLogic.initLogic(detectDuration)
                    startTimeLogic.markStartTimestamp()
                }

                AdEvent.Type.State.PreparingForPlay,
                AdEvent.Type.State.WillStartBuffering -> {
                    if (!adPlaying) {
                        return
                    }
                    startTimeLogic.addSpentTime()
                }

                AdEvent.Type.State.DidFinishPlaying -> {
                    // Time is banked before adPlaying is cleared. Because started stays true,
                    // detection keeps running through the extendable period, while pause and
                    // resume are no longer applied.
                    startTimeLogic.addSpentTime()
                    adPlaying = false
                    updateDetecting()
                    val params = methodTypeData.params
                    val extendableTimeInMillis = if (params is DetectorParams) {
                        params.extendableTimeInMillis
                    } else {
                        (defaultExtendableTime * 1000).toLong()
                    }
                    // A negative extendable time means never finish on a timer: no finish is
                    // posted, so only Completed or the registry can end the detector.
                    val extendableTimeDelayInMillis = if (extendableTimeInMillis < 0) Long.MAX_VALUE else extendableTimeInMillis

                    finishDelayed = true
                    // For example, extendableTimeInMillis 3000 posts finish on the main looper 3 s
                    // later, and 0 posts it for the next loop pass.
                    if (extendableTimeInMillis >= 0) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            finish()
                        }, extendableTimeDelayInMillis)
                    }
                    return
                }

                AdEvent.Type.State.Completed -> {
                    // A Completed event can end the detector directly only when no delayed finish
                    // has been scheduled.
                    if (!finishDelayed) {
                        adPlaying = false
                        finish()
                    }
                    return
                }

                AdEvent.Type.State.DidSkip,
                AdEvent.Type.State.AdUpdated,
                AdEvent.Type.State.AllAdsCompleted,
                AdEvent.Type.State.FirstAdWillInitialize,
                AdEvent.Type.State.PlaybackError -> {
                    return
                }
            }

            updateDetecting()
        }
    }

    /**
     * The steps run in a fixed order: start, then pause or resume, then stop. This lets one call
     * both reset and stop a detection after started has been cleared.
     */
    private fun updateDetecting() {
        if (!startTimeLogic.enabled)
            return
        if(hasObtainedConnectedWearables == false) {
            return
        }
        // The registry is told before start() runs, so a previous detector of the same type is
        // finished and stopped before this one starts.
        if (started && !detectionStarted) {
            detectionStarted = true
            DetectorRegistry.notifyDetectorStart(this)
            start()
        }

        if (adPlaying && detectionStarted) {
            if (paused && !pauseApplied) {
                pauseApplied = true
                pause()
            } else if (!paused && pauseApplied) {
                pauseApplied = false
                resume()
            }
        }

        // This is reached by Initialized, or by finish through resetState; stop() runs after the
        // registry slot has been released.
        if (!started && detectionStarted) {
            detectionStarted = false
            DetectorRegistry.notifyDetectorFinish(this)
            stop()
        }
    }

    /**
     * Setting finishDelayed stops a later Completed from finishing again. resetState runs before
     * cleanLogic, so updateDetecting still sees startTimeLogic as it was before the clean-up.
     */
    internal fun finish() {
        finishDelayed = true
        finished = true
        resetState()
        startTimeLogic.cleanLogic()
    }

    fun resetState() {
        paused = false
        started = false
        adPlaying = false
        updateDetecting()
    }

    /**
     * Only notifies the listener; it does not stop detection. DetectorRegistry calls finish first.
     */
    internal fun cleanUp() {
        listener?.get()?.let {
            (it as ActiveAdListener).didFinish(this)
        }
    }
}
