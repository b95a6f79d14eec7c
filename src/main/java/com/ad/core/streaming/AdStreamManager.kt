package com.ad.core.streaming

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Patterns

import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.InLine
import com.ad.core.adFetcher.model.Linear
import com.ad.core.analytics.defaultAnalyticsParams
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleManager
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.core.r.ConsumptionResultListener
import com.obleno.core.r.ListFactory
import com.obleno.core.breakmanager.DefaultAdBreakManager as AdBreakManager
import com.obleno.player.InternalAdPlayer

abstract class AdStreamManager(val settings: AdManagerStreamingSettings?) {

    /** Reference to the currently active {@link AdBreakManager}, or null if no ad break playing. */
    internal var adBreakManager: AdBreakManager? = null
    var latestUri: Uri? = null
    var cachedTimestamp: Long? = null
    private val logBuffer: StringBuilder = java.lang.StringBuilder()

    /**
     * Main player
     */
    var player: AdPlayer
    protected val adwDataPrefix = "adwData="
    protected var stopped = true
    val automaticallySecureConnectionForAdURL: Boolean = if (settings != null) settings.automaticallySecureConnectionForAdURL else true

    /**
     * Indicates whether the internal player manages audio focus. Default value is _false_
     */
    val automaticallyManageAudioFocus: Boolean = if (settings != null) settings.automaticallyManageAudioFocus else false
    var playerListener: AdPlayer.Listener? = null

    /**
     * A player supplied through settings has asset caching turned off and takes the enqueue hint
     * from settings. Without settings, an internal player is built and enqueueing stays off.
     */
    init {

        val userProvidedAdPlayer: AdPlayer? = settings?.adPlayerInstance
        val adPlayer: AdPlayer = if (settings != null && userProvidedAdPlayer != null) {
            userProvidedAdPlayer.cacheAssetsHint = false
            userProvidedAdPlayer.enqueueEnabledHint = settings.enqueueEnabled
            userProvidedAdPlayer
        } else {
            val internalPlayer = InternalAdPlayer(false, null, automaticallyManageAudioFocus)
            internalPlayer.enqueueEnabledHint = settings?.enqueueEnabled ?: false
            internalPlayer
        }

        player = adPlayer
        // The player listener is created once here and is removed only by cleanup().
        playerListener = ConsumptionResultListener(this)
        playerListener?.let { player.addListener(it) }
    }

    interface Listener {
        /**
         * Invoked when [AdStreamManager] is about to start playing the specified
         * [url].
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param url The [Uri] playing
         */
        fun willStartPlayingUrl(adStreamManager: AdStreamManager, url: Uri)
        /**
         * Invoked when [AdStreamManager] has finished playing the specified
         * [url].
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param url The [Uri] that was playing
         */
        fun didFinishPlayingUrl(adStreamManager: AdStreamManager, url: Uri)

        /**
         * Invoked when [AdStreamManager] has paused the specified
         * [url].
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param url The [Uri] that was playing
         */
        fun didPausePlayingUrl(adStreamManager: AdStreamManager, url: Uri)

        /**
         * Invoked when [AdStreamManager] has resumed the specified
         * [url].
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param url The [Uri] that was resumed
         */
        fun didResumePlayingUrl(adStreamManager: AdStreamManager, url: Uri)

        /**
         * Invoked when [AdStreamManager] has started an [AdBreakManager] object
         * (i.e. is starting to render one or more ads).
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param adBaseManager The [AdBaseManager] instance that has just started
         */
        fun adBreakStarted(adStreamManager: AdStreamManager, adBaseManager: AdBaseManager)

        /**
         * Invoked when [AdStreamManager] has just ended an [AdBreakManager] object
         * (i.e. has finished rendering one or more ads).
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param adBaseManager The [AdBaseManager] instance that has just ended
         */
        fun adBreakEnded(adStreamManager: AdStreamManager, adBaseManager: AdBaseManager)

        /**
         * Invoked when the [AdStreamManager] object has received new metadata.
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param metadataItem Incoming metadata
         */
        fun onMetadataChanged(adStreamManager: AdStreamManager, metadataItem: AdPlayer.MetadataItem)

        /**
         * Invoked when the stream [AdStreamManager] receives DVR metadata
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param dvrBufferInfo Incoming DVR buffer info
         */
        fun onDvrMetadataReceived(adStreamManager: AdStreamManager, dvrBufferInfo: DvrBufferInfo)

        /**
         * Invoked when an error occurs in the [AdStreamManager].
         *
         * @param adStreamManager [AdStreamManager] instance from where this event originates
         * @param error The [Error] that has occurred.
         */
        fun onError(adStreamManager: AdStreamManager, error: Error)
    }

    //************************************************************
    // DATA OBJECTS
    //************************************************************
    /** List of registered event listeners */
    var listenerList: MutableList<Listener> = ArrayList<Listener>()

    //************************************************************
    // HELPER PROPERTIES
    //************************************************************
    private val mainHandler = Handler(Looper.getMainLooper())
    private var breakStartTime: Long = 0
    /**
     * -1 means no break timing is active.
     */
    private var remainingBreakMillis: Long = -1L
    private var adBreakFinishRunnable: Runnable? = Runnable { adBreakFinished() }
    var isPlayingExtendedAd: Boolean = false
    //************************************************************
    // PUBLIC METHODS
    //************************************************************

    fun addListener(listener: Listener) {
        // Duplicates are ignored, so a listener receives each event once.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    /**
     * Detaches the player listener and cancels the pending end of the ad break
     */
    open fun cleanup() {
        // The order matters. The player listener is detached and the runnable cancelled before
        // both references are nulled. After this, adBreakDetected no longer schedules an automatic
        // break end.
        playerListener?.let { player.removeListener(it) }
        playerListener = null
        adBreakFinishRunnable?.let { mainHandler.removeCallbacks(it) }
        adBreakFinishRunnable = null
    }

    fun removeListener(listener: Listener) {
        listenerList.remove(listener)
    }

    fun markCompanionOnAd(adId: String) {
        adBreakManager?.markCompanionOnAd(adId)
    }

    abstract fun onMetadataFromPlayer(metadataList: List<AdPlayer.MetadataItem>, metadataTimestamp : Long)

    /**
     * Strings that are not web URLs are ignored without logging. Only exceptions thrown while
     * parsing or playing are logged.
     */
    open fun play(url: String) {
        try {
            val matcher = Patterns.WEB_URL.matcher(url)
            if (!matcher.matches()) return

            val uri = Uri.parse(url)
            playUri(uri, false)
        } catch (e: Exception) {
            logPlayError(e.message ?: "unknown")
        }
    }

    open fun onFirstChunkPlay() {}
    /**
     * The break is left open while an extended ad plays. Otherwise it is closed before the player
     * is reset.
     */
    open fun stop() {
        stopped = true
        if (!isPlayingExtendedAd) {
            adBreakFinished()
        }
        player.reset()
    }

    fun pause() {
        player.pause()
    }

    fun resume() {
        player.play()
    }

    /**
     * Converts the detection into a countdown for the break end. The time already spent since
     * detectionTimestamp is subtracted from the break duration, e.g. a 30.0 s break detected 2000
     * ms ago leaves 28000 ms. A detection older than the break gives a negative value, which
     * postDelayed treats as due at once.
     */
    fun adBreakDetected(url: String?, adId: String?, duration: Double, detectionTimestamp: Long) {
        val elapsedTimeMillis = Utils.uptimeMillis - detectionTimestamp
        remainingBreakMillis = duration.toMillisecondsTimestamp() - elapsedTimeMillis

        // Only the first detection of a break creates the AdBreakManager, announces adBreakStarted
        // and activates it on the player. Later detections while the break is open reuse it and
        // only move the end time.
        if (adBreakManager == null) {
            AdBreakManager().also {
                adBreakManager = it
                it.videoViewId = settings?.videoViewId
                listenerList.forEach { listener ->
                    listener.adBreakStarted(this, it)
                }

                val analyticsParams = mutableMapOf<String, Any>()
                analyticsParams.putAll(defaultAnalyticsParams(adBreakManager, adBreakManager?.let { manager -> manager.ads.getOrNull(manager.currentAdIndex) }, null))
                val analyticsEvent = AnalyticsEvent("ad-stream-manager-ad-break-started",
                    eventCategory = "ADREN",
                    level = AnalyticsCollector.Level.INFO,
                    params = analyticsParams,
                    customParams = adBreakManager?.analyticsLifecycle?.customData?.params?.toMap())
                AdSDK.analytics?.log(analyticsEvent)
                ModuleManager.adBaseManagerCreatedWith(it)
                adBreakManager?.activate(player)
            }
        }

        // Every detection, first or later, reposts the end-of-break runnable with the fresh
        // remaining time. Removing it first keeps a single pending end, so each new ad in the
        // break extends the break.
        adBreakManager?.also {
            breakStartTime = Utils.uptimeMillis
            adBreakFinishRunnable?.let { runnable ->
                mainHandler.removeCallbacks(runnable)
                mainHandler.postDelayed(runnable, remainingBreakMillis)
            }
        }

        // Runs after the break manager exists, because getAdFromUrl inserts into adBreakManager
        // and does nothing with a null one.
        getAdFromUrl(url, adId, duration, detectionTimestamp)
    }

    /**
     * Safe to call with no break open, since only the null assignment then runs. With a break open
     * it cancels the pending timed end, deactivates the manager and notifies listeners before the
     * reference is cleared, so listeners still see the ending manager.
     */
    fun adBreakFinished() {
        adBreakManager?.also {
            adBreakFinishRunnable?.let { runnable ->
                mainHandler.removeCallbacks(runnable)
            }
            it.deactivate()
            listenerList.forEach { listener ->
                listener.adBreakEnded(this, it)
            }
            val analyticsParams = mutableMapOf<String, Any>()
            analyticsParams.putAll(defaultAnalyticsParams(adBreakManager, adBreakManager?.let { manager -> manager.ads.getOrNull(manager.currentAdIndex) }, null))
            val analyticsEvent = AnalyticsEvent("ad-stream-manager-ad-break-ended",
                eventCategory = "ADREN",
                level = AnalyticsCollector.Level.INFO,
                params = analyticsParams,
                customParams = adBreakManager?.analyticsLifecycle?.customData?.params?.toMap())
            AdSDK.analytics?.log(analyticsEvent)
        }
        // Clearing the reference lets the next adBreakDetected start a fresh break.
        adBreakManager = null
    }

    internal fun getAdFromUrl(urlString: String?, adIdentifier: String?, offset: Double, timestamp: Long) {
        val ad =  AdDataImpl(
            null,
            Ad(null, null, null, null,
                InLine(null,
                    null,
                    null,
                    null,
                    null, null, null, null, null, null, null, null,
                    mutableListOf(Creative(null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        Linear(),
                        null,
                        CompanionAds(null, ArrayList())))
                    )),
            listOf()
        )
        // With a URL, the ad is handed to the advertising-settings lookup and the method returns
        // at once, so the insertion below runs only when the URL is null or that hand-off throws.
        urlString?.let { url ->
            try {
                AdvertisementSettings.getAdvertisingSettings(ListFactory(this, url, ad, adIdentifier, offset, timestamp))
                return
            } catch (ex: Exception) {
                val errorMessage = ex.message ?: "unknown"
                // The message is cut to 200 characters to bound the analytics payload.
                val analyticsParam = mutableMapOf<String, Any>("error" to SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString(), "errorMessage" to errorMessage.take(200))
                val analyticsEvent = AnalyticsEvent("ad-stream-manager-load-ad-error",
                    eventCategory = "ADREN",
                    level = AnalyticsCollector.Level.ERROR,
                    params = analyticsParam)
                AdSDK.analytics?.log(analyticsEvent)
            }
        }

        // Fallback path: the placeholder ad built above gets only the id and is inserted without
        // any remote data.
        ad.id = adIdentifier
        adBreakManager?.also {
            // Creates the lifecycle lazily, so analytics custom data is bound once per break
            // manager.
            if (it.analyticsLifecycle == null){
               it.analyticsLifecycle = AnalyticsLifecycle(adBreakManager?.analyticsCustomData)
            }
        }

        adBreakManager?.insertAd(ad, offset, timestamp, false)
    }

    fun companionDetected(adId: String, htmlData: String) {
        adBreakManager?.addCompanion(adId, htmlData)
    }

    /**
     * Playing a media file replaces the timed break end. The pending runnable is cancelled and the
     * timers are reset, so the break ends only through stop or a later detection.
     */
    internal fun playMediaFile(ad: AdDataForModules): Boolean {
        adBreakFinishRunnable?.let { mainHandler.removeCallbacks(it) }
        breakStartTime = 0
        remainingBreakMillis = -1L

        player.reset()

        val mediaUrlString = ad.mediaUrlString ?: return false
        return try {
            val matcher = Patterns.WEB_URL.matcher(mediaUrlString)
            if (!matcher.matches() && !mediaUrlString.startsWith("rawresource://")) return false
            // Set before playback so that stop() does not end the break while this ad plays.
            isPlayingExtendedAd = true
            player.enqueue(mediaUrlString, 0)
            player.load(mediaUrlString)
            player.play()
            adBreakManager?.insertAd(ad, null, null, true)

            true
        } catch (e: Exception) {
            isPlayingExtendedAd = false
            false
        }
    }

    /**
     * isReconnecting suppresses willStartPlayingUrl, so listeners are told only once per
     * user-started stream. Exceptions from the player are swallowed.
     */
    fun playUri(uri: Uri, isReconnecting: Boolean) {
        try {
            // Returning to the stream clears the extended-ad flag, so stop() ends the break again.
            isPlayingExtendedAd = false
            player.enqueue(uri.toString(), 0)
            player.load(uri.toString())
            if (!isReconnecting) {
                listenerList.forEach { listener ->
                    listener.willStartPlayingUrl(this, uri)
                }
            }
            latestUri = uri
            player.play()
        } catch (e: Exception) {
        }
    }

    internal fun logPlayError(error: String) {
        val analyticsParam = mutableMapOf<String, Any>("error" to SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString(), "errorMessage" to error.take(200))
        val analyticsEvent = AnalyticsEvent("ad-stream-manager-play-error",
            eventCategory = "ADREN",
            level = AnalyticsCollector.Level.ERROR,
            params = analyticsParam)
        AdSDK.analytics?.log(analyticsEvent)
    }

    /**
     * A metadata item is complete when its value, stripped of single quotes, ends with a comma.
     * A missing item counts as complete.
     */
    internal fun isMetadataComplete(metadataItem: AdPlayer.MetadataItem?): Boolean {
        // Example: "abc,'" is complete, because removing the trailing quote leaves a final comma.
        // An empty value is incomplete.
        return metadataItem == null || metadataItem.value.trim('\'').lastOrNull() == ','
    }

    //********************************************************************
    // INTERNAL HELPERS
    //********************************************************************
    internal val currentAdBaseManager: AdBaseManager?
        get() = adBreakManager
}
