/*
 * Holds the ad whose companion is shown and pushes it to weakly held CompanionModel instances. It
 * schedules a timer runnable on the main handler while such an ad is current. updateDisplayedAd
 * accepts a new ad and starts the timer. startOutOfContextTimerIfNecessary keeps the companion for
 * an extra exposure time, then clears it. Registering or unregistering a model re-posts the timer
 * runnable when it is scheduled but not running. cleanup resets all state.
 */
package com.obleno.core.companion2

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.companion.AdCompanionOptions
import com.ad.core.module.AdBaseManagerForModules
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class CompanionManager(val mainHandler: Handler = Handler(Looper.getMainLooper())) {

    internal var adBaseManagerForModules: AdBaseManagerForModules? = null
        private set
    /**
     * Each assignment pushes the ad, along with the current base manager, to every live model; the
     * setter reads adBaseManagerForModules, so callers assign that first.
     */
    internal var currentAd: AdDataImpl? = null
        private set(value) {
            field = value
            for (weakCompanionModel in companionModelList) {
                weakCompanionModel.get()?.setContent(field, this.adBaseManagerForModules)
            }
        }
    /**
     * Taken from the ad after the displayed one; when true, the out-of-context delay is raised to
     * at least 2000 ms.
     */
    private var nextAdHasCompanion = false
    /**
     * Keeps outOfContextRunnable from being posted twice; cleared when it fires or is removed.
     */
    private var outOfContextTimerRunning = false
    internal var options = AdCompanionOptions()
    /**
     * Both flags are cleared together by stopTimerHandler; models joining or leaving trigger an
     * immediate post only while scheduled is true and running is false.
     */
    internal val isTimerScheduled = AtomicBoolean(false)
    internal val isTimerRunning = AtomicBoolean(false)
    /**
     * Weak references let models be collected without unregistering; dead entries are pruned on
     * each register and unregister.
     */
    internal val companionModelList: MutableList<WeakReference<CompanionModel>> = ArrayList()
    /**
     * Becomes false only when updateDisplayedAd accepts an ad with a companion;
     * createEventHasBeenSent and every reset set it back to true.
     */
    internal var hasSentCreateViewEvent = true
        private set
    /**
     * Runs after the extra exposure time: the manager is cleared before the ad, so models receive
     * null content with a null manager, and then the timer stops.
     */
    private val outOfContextRunnable = Runnable {
        hasSentCreateViewEvent = true
        adBaseManagerForModules = null
        currentAd = null
        outOfContextTimerRunning = false
        stopTimerHandler()
    }
    internal val timerRunnable: Runnable = CompanionTimerRunnable(this)

    /**
     * The model list is cleared before currentAd is reset, so unlike the out-of-context path no
     * model is notified of the null ad.
     */
    fun cleanup() {
        mainHandler.removeCallbacks(outOfContextRunnable)
        companionModelList.clear()
        hasSentCreateViewEvent = true
        adBaseManagerForModules = null
        currentAd = null
        options = AdCompanionOptions()
        stopTimerHandler()
    }

    internal fun createEventHasBeenSent() {
        hasSentCreateViewEvent = true
    }

    fun errorOnAfrRequest(error: Error) {
        for (weakCompanionModel in companionModelList) {
            weakCompanionModel.get()?.errorOnAfrRequest(error)
        }
    }

    /**
     * True if at least one model is still reachable; an empty list and a list of only dead
     * references both give false.
     */
    internal fun hasValidListeners(): Boolean {
        if (companionModelList.isEmpty()) {
            return false
        } else {
            for (weakCompanionModel in companionModelList) {
                if (weakCompanionModel.get() != null) {
                    return true
                }
            }
        }
        return false
    }

    internal fun registerCompanionModel(companionModel: CompanionModel) {
        // first cleanup all null dereferenced `WeakReference`s
        val it1 = companionModelList.iterator()
        while (it1.hasNext()) {
            val model = it1.next().get()
            if (model == null) {
                it1.remove()
            }
        }

        for (weakCompanionModel in companionModelList) {
            if (weakCompanionModel.get() == companionModel) {
                // they're the same, the companionModel is already in the list so we don't add it
                return
            }
        }

        companionModelList.add(WeakReference(companionModel))

        // A scheduled but idle timer is posted again at once so it runs against the updated model
        // list.
        if (isTimerScheduled.get() && !isTimerRunning.get()) {
            mainHandler.post(timerRunnable)
        }
    }

    internal fun removeOutOfContextTimer() {
        mainHandler.removeCallbacks(outOfContextRunnable)
        outOfContextTimerRunning = false
    }

    /**
     * Both resource and type are required; without them the timer stops and no out-of-context
     * runnable is posted.
     */
    internal fun startOutOfContextTimerIfNecessary() {
        if (currentAd?.companionResource == null || currentAd?.companionResourceType == null) {
            stopTimerHandler()
            return
        }
        if (outOfContextTimerRunning) {
            return
        }

        // A negative value or Double.MAX_VALUE means no expiry, held as Long.MAX_VALUE; other
        // values are seconds turned into milliseconds, e.g. 1.5 gives 1500.
        var extraExposureTime: Long =
            if (options.extraExposureTime < 0.0 || Double.MAX_VALUE == options.extraExposureTime) {
                Long.MAX_VALUE
            } else {
                (options.extraExposureTime * 1000).toLong()
            }

        // Without a following companion the minimum delay is 0; with one it is 2000 ms, e.g. 500
        // becomes 2000 while 3000 stays. Long.MAX_VALUE passes unchanged.
        if (nextAdHasCompanion == false) {
            extraExposureTime = if (extraExposureTime > 0) extraExposureTime else 0
        } else {
            extraExposureTime = if (extraExposureTime > 2000) extraExposureTime else 2000
        }

        // With no expiry nothing is posted and the ad stays shown; the running flag is still set,
        // blocking later calls until removeOutOfContextTimer.
        if (extraExposureTime != Long.MAX_VALUE) {
            mainHandler.postDelayed(outOfContextRunnable, extraExposureTime)
        } else {
            stopTimerHandler()
        }
        outOfContextTimerRunning = true
    }

    /**
     * Posts the timer runnable once after 500 ms; calls while it is already scheduled are ignored.
     */
    internal fun startTimerHandler() {
        if (!isTimerScheduled.get()) {
            mainHandler.postDelayed(
                timerRunnable,
                500L
            )
            isTimerScheduled.set(true)
        }
    }

    internal fun stopTimerHandler() {
        mainHandler.removeCallbacks(timerRunnable)
        isTimerScheduled.set(false)
        isTimerRunning.set(false)
    }

    internal fun unregisterCompanionModel(companionModel: CompanionModel) {
        // first cleanup all null dereferenced `WeakReference`s
        val it1 = companionModelList.iterator()
        while (it1.hasNext()) {
            val model = it1.next().get()
            if (model == null) {
                it1.remove()
            }
        }

        val it2 = companionModelList.iterator()
        while (it2.hasNext()) {
            if (it2.next().get() == companionModel) {
                it2.remove()
                // Only the first matching entry is removed, and the timer is re-posted for the
                // same reason as in registerCompanionModel.
                if (isTimerScheduled.get() && !isTimerRunning.get()) {
                    mainHandler.post(timerRunnable)
                }
                break
            }
        }
    }

    fun updateDisplayedAd(baseManager: AdBaseManagerForModules?, displayedAd: AdDataImpl?) {
        // Reset on every call, then set from the ad after displayedAd; if no ad matches,
        // indexOfFirst gives -1, so the flag of the ad at index 0 is used.
        nextAdHasCompanion = false
        baseManager?.let { manager ->
            manager.ads?.let { ads ->
                val adIndex = ads.indexOfFirst { it.id == displayedAd?.id }
                val nextIndex = adIndex + 1
                // there is a next one
                if (nextIndex < ads.size) {
                    nextAdHasCompanion = ads[nextIndex].hasCompanion
                }
            }
        }

        var hasValidCompanion = displayedAd?.companionResource != null && displayedAd?.companionResourceType != null
        if (!outOfContextTimerRunning || hasValidCompanion) {
            // reset state, unless a running out of context timer keeps the current display
            removeOutOfContextTimer()
        }

        // Only an ad with both resource and type replaces the current ad, re-arms the create-view
        // flag and schedules the timer; any other ad leaves the previous companion in place.
        if (hasValidCompanion) {
            hasSentCreateViewEvent = false
            adBaseManagerForModules = baseManager
            currentAd = displayedAd
            startTimerHandler()
        }
    }
}
