/*
 * Drives a linear ad playlist on top of an AdPlayer. prepare() rebuilds the per-ad lists, creates
 * or adopts a player, enqueues every ad's media URL and moves to the first ad; after that, player
 * callbacks arrive through the AdPlayer.Listener methods, each wrapped in a task or job object and
 * run via UtilsPhone.runIfOnMainThread. adsList, adStateList, adStartedPlaying and adDurationList
 * are parallel lists, and currentAdIndex points into them or is -1 when no ad is active, so
 * inserts and removals touch every list. State changes are broadcast through notifyEvent to the
 * base listener, the ad manager listener and the module listeners, with analytics logged
 * alongside. The playlist ends in advanceToNextAd, which reports unfilled slots, emits
 * AllAdsCompleted and detaches from the player, while reset() tears the player down.
 */
package com.obleno.core.manager

import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerListener
import com.ad.core.adManager.AdManagerSettings
import com.ad.core.analytics.defaultAnalyticsParams
import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.module.ModuleEvent
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.common.extension.safeSetValue
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.macro.VASTErrorCode
import com.obleno.core.event.AdManagerModuleEvent
import com.obleno.core.playback.AdEventImpl
import com.obleno.core.playback.ContinuousPlayHandler
import com.obleno.core.playback.ContinuousPlayTimer
import com.obleno.core.playback.VerificationRunnable
import com.obleno.core.useragent.UserAgentProvider
import com.obleno.player.InternalAdPlayer
import java.lang.ref.WeakReference

/**
 * initialAds is copied into the inherited adsList at construction and copied in again by every
 * prepare(), so ads added or removed later last only until the next prepare(). noAdsErrorMap maps
 * a slot index to tracking URLs that are reported when that slot has no ad. maxAds and
 * enableExpectedAdsReporting decide in advanceToNextAd whether slots past the end of adsList are
 * reported as empty.
 */
class AdPlaylistManager(
    private val initialAds: List<AdDataForModules>,
    val noAdsErrorMap: Map<Int, List<String>>?,
    val maxAds: Int,
    val enableExpectedAdsReporting: Boolean
) :
    ContinuousPlayHandler(adsList = initialAds.toMutableList()), AdManager, AdPlayer.Listener {

    companion object {
        private const val URL_REGEX =
            "((?:(?:https?|ftp|file)://|www\\.|ftp\\.)(?:\\([-A-Z0-9+&@#/%=~_|\$?!:,.]*\\)|[-A-Z0-9+&@#/%=~_|\$?!:,.])*(?:\\([-A-Z0-9+&@#/%=~_|\$?!:,.]*\\)|[A-Z0-9+&@#/%=~_|\$]))"
    }

    /**
     * Every event and module event reaches these listeners. Because this is a HashSet, adding the
     * same listener twice has no effect, and the order in which listeners are called is not fixed.
     */
    internal var adManagerModuleListeners: HashSet<AdManagerModuleListener> = hashSetOf()

    internal var adBaseManagerListener: AdBaseManagerListener? = null
    internal var adManagerListener: AdManagerListener? = null

    /**
     * True while this manager is registered on adPlayer. playCurrentAd and endCurrentAd do nothing
     * while it is false, and prepare() checks it so it unregisters from the old player before
     * attaching again.
     */
    internal var isListeningToAdPlayer = false
    override var adPlayer: AdPlayer? = null
    override var adBaseManagerAdapter: AdBaseManagerAdapter? = null
    /**
     * Incremented in advanceToNextAd for each ad that is neither NotUsed nor already errored,
     * including ads then rejected for lacking a media file. Each MacroContext built by
     * currentMacroContext receives this count.
     */
    private var playedAdCount = 0
    /**
     * Set once advanceToNextAd runs past the last ad and cleared only by prepare(). While it is
     * set, play(), skipCurrentAd and skipAd(error) do not run another completion pass on an empty
     * list.
     */
    private var allAdsCompleted = false
    override var analyticsLifecycle:AnalyticsLifecycle? = null
    override var macroContext: MacroContext? = null

    override var videoViewId: Int? = null

    /**
     * These defaults hold until prepare() copies any values present in adManagerSettings.
     */
    var cachePolicy: Set<CachePolicy> = emptySet()
    var assetQuality: AssetQuality = AssetQuality.HIGH
    var enqueueEnabled = true

    override var analyticsCustomData: AnalyticsCustomData?
        get() {
            return analyticsLifecycle?.customData
        }
        set(data: AnalyticsCustomData?) {
            // The lifecycle is replaced rather than changed in place. An existing lifecycle's id
            // is carried over, so only the custom data differs; a lifecycle with a new id is
            // created only when none exists yet.
            if (analyticsLifecycle != null) {
                analyticsLifecycle = AnalyticsLifecycle(
                    customData = data,
                    id = analyticsLifecycle!!.id
                )
            } else {
                analyticsLifecycle = AnalyticsLifecycle(customData = data)
            }
        }

    override var adManagerSettings: AdManagerSettings? = null
    var preferredMaxBitRate = 0
    override var palNonceHandler: PalNonceHandlerInterface? = null
    /**
     * Set by play() and cleared by reset(). After an ended ad, advanceToNextAd reads it to decide
     * whether the next ad starts on its own.
     */
    private var playRequested = false

    /**
     * When true, advanceToNextAd clears it and, if play was requested, calls play() for the newly
     * selected ad.
     */
    internal var onEndedCalled = false

    /**
     * Falls back to 0.0 when there is no player.
     */
    override val currentTime: Double
        get() = adPlayer?.currentTime ?: 0.0

    private var continuousPlayRecorder: ContinuousPlayTimer? = null

    override var continuousPlay: ContinuousPlayTimer?
        get() = continuousPlayRecorder
        set(value) {
            continuousPlayRecorder = value
        }

    override val verificationRunnable: VerificationRunnable = VerificationRunnable(WeakReference(this))

    fun addModuleListener(moduleListener: AdManagerModuleListener) {
        adManagerModuleListeners.add(moduleListener)
    }

    /**
     * Reports every tracking URL registered for the slot at index as an empty ad. It writes one
     * analytics log naming the current ad, then, for each URL, sends an EmptyAd event carrying
     * that URL under EVENT_NO_AD_URL_KEY and reports it through impressionsAndTrackingsReporting.
     * A missing map or key does nothing, and an empty URL list writes the log but sends no events.
     */
    fun reportNoAdUrls(index: Int) {
        noAdsErrorMap?.get(index)?.let {
            logEmptyAd(adsList.getOrNull(currentAdIndex))
            for (url in it) {
                notifyEvent(AdEventImpl(type = AdEvent.Type.Other.EmptyAd, adDataForModules = null, extraData = mapOf(
                    AdEvent.ExtraAdDataKeys.EVENT_NO_AD_URL_KEY.rawValue to url
                )))
                impressionsAndTrackingsReporting.reportNoAdUrls(this, url, true)
            }
        }
    }

    /**
     * Inserts the ad directly after the current one so it plays next. With currentAdIndex 0 it
     * lands at index 1; with -1, when nothing is active, it lands at index 0. The media URL is
     * enqueued on the player at that same index, with an empty string when the URL is null.
     */
    override fun addAd(adData: AdDataForModules) {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-add-ad",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        adsList.add(index = currentAdIndex + 1, element = adData)
        adStateList.add(
            index = currentAdIndex + 1,
            element = AdEvent.Type.State.Initialized
        )
        adStartedPlaying.add(
            index = currentAdIndex + 1,
            element = false
        )
        adDurationList.add(null)
        notifyModuleEvent(AdManagerModuleEvent(type = AdEvent.Type.Other.AdAdded, adBaseManagerForModules = this, ad = adData))
        notifyEvent(
            event = AdEventImpl(
                type = AdEvent.Type.State.Initialized,
                adDataForModules = adData
            )
        )
        adPlayer?.enqueue(
            urlString = adData.mediaUrlString ?: "",
            index = currentAdIndex + 1
        )
    }

    /**
     * Delivers the event to the base listener first, then the ad manager listener, then each
     * module listener; any listener that is not set is skipped.
     */
    override fun notifyEvent(event: AdEvent) {
        adBaseManagerListener?.onEventReceived(adBaseManager = this, event = event)
        adManagerListener?.onEventReceived(adManager = this, event = event)
        for (moduleListener in adManagerModuleListeners) {
            moduleListener.onEventReceived(adBaseManager = this, event = event)
        }
    }

    /**
     * Module events go only to module listeners, never to the two single listeners.
     */
    override fun notifyModuleEvent(moduleEvent: ModuleEvent) {
        for (moduleListener in adManagerModuleListeners) {
            moduleListener.onModuleEventReceived(adBaseManagerForModules = this, event = moduleEvent)
        }
    }

    /**
     * None of the player callbacks is handled inline. Each is turned into a task object and handed
     * to UtilsPhone.runIfOnMainThread, so the state handling for buffering, ending, errors,
     * loading, pause, play and volume lives in those task classes.
     */
    override fun onBuffering() {
        UtilsPhone.runIfOnMainThread(BufferingTask(adManager = this))
    }

    override fun onBufferingFinished() {
        UtilsPhone.runIfOnMainThread(BufferingFinishedTask(adManager = this))
    }

    override fun onEnded() {
        UtilsPhone.runIfOnMainThread(EndedTask(this))
    }

    override fun onError(msg: String) {
        UtilsPhone.runIfOnMainThread(ErrorTask(this, msg))
    }

    override fun onLoading(position: Int?) {
        UtilsPhone.runIfOnMainThread(LoadingTask(this, position))
    }

    override fun onLoadingFinished(position: Int?) {
        UtilsPhone.runIfOnMainThread(LoadingFinishedTask(adManager = this, position = position))
    }

    override fun onPause() {
        UtilsPhone.runIfOnMainThread(PauseTask(adManager = this))
    }

    override fun onPlay() {
        UtilsPhone.runIfOnMainThread(PlayTask(adManager = this))
    }

    override fun onResume() {
        // Resume, seek-to-end, skip-with-error and track-change callbacks use job objects built
        // around this manager as playbackManager.
        UtilsPhone.runIfOnMainThread(ResumeCurrentAdJob(playbackManager = this))
    }

    override fun onSeekToTrackEnd(index: Int) {
        UtilsPhone.runIfOnMainThread(EndCurrentAdJob(playbackManager = this))
    }

    override fun onSkipAd(error: Error) {
        UtilsPhone.runIfOnMainThread(SkipAdWithErrorJob(playbackManager = this, error = error))
    }

    override fun onTrackChanged(position: Int) {
        // A track change is handled by EndAndPlayCurrentAdJob; the position argument is not passed
        // on.
        UtilsPhone.runIfOnMainThread(EndAndPlayCurrentAdJob(playbackManager = this))
    }

    override fun onVolumeChanged(volume: Float) {
        UtilsPhone.runIfOnMainThread(VolumeChangedTask(this, volume))
    }

    /**
     * logPause, logPlay and logResume differ only in event name. Each logs the given ad's default
     * analytics params plus the lifecycle's custom params.
     */
    internal fun logPause(adData: AdDataForModules?) {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-pause",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
    }

    internal fun logPlay(adData: AdDataForModules?) {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-play",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
    }

    internal fun logResume(adData: AdDataForModules?) {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-resume",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
    }

    /**
     * Finishes the current ad and moves on, but only while registered on the player. A null
     * checkQuartiles counts as false, in which case checkNow runs instead of checking quartiles
     * against the ad's duration. DidFinishPlaying is emitted only for an ad that actually started,
     * and advanceToNextAd then marks it Completed or keeps PlaybackError.
     */
    internal fun endCurrentAd(checkQuartiles: Boolean?) {
        val shouldCheckQuartiles = checkQuartiles ?: false
        if (isListeningToAdPlayer) {
            if (currentAdIndex != -1) {
                if (shouldCheckQuartiles) {
                    checkCurrentAdQuartiles(getCurrentAdDuration())
                } else {
                    checkNow()
                }
                continuousPlay?.stopRecordingContinuousPlay()
                checkNow()
                if (adStartedPlaying[currentAdIndex]) {
                    updateAdState(AdEvent.Type.State.DidFinishPlaying)
                }
            }
            // When currentAdIndex is -1, this either selects index 0 or, on an empty list,
            // completes the playlist.
            advanceToNextAd()
        }
    }

    /**
     * Runs the start bookkeeping for the current ad only once, because the adStartedPlaying guard
     * stops a second call for the same ad from sending a second impression or DidStartPlaying.
     * Order matters here: state and duration are set first so the progress positions use the known
     * duration, continuous play recording starts before checkNow, and impressions go out before
     * listeners hear DidStartPlaying.
     */
    internal fun playCurrentAd() {
        if (isListeningToAdPlayer) {
            val index = currentAdIndex
            if (index != -1 && adStartedPlaying.getOrNull(index) != true) {
                val adData = adsList.getOrNull(index)
                // Empty-ad URLs registered for this slot index are reported when the ad at that
                // index begins.
                reportNoAdUrls(index)
                adStateList.safeSetValue(index, AdEvent.Type.State.DidStartPlaying)
                adStartedPlaying.safeSetValue(index, true)
                // A duration already known for this ad is kept; otherwise the player's current
                // duration is stored, and that value may be null.
                if (adDurationList.getOrNull(index) == null) {
                    adDurationList.safeSetValue(index, adPlayer?.duration)
                }
                adData?.let {
                    positionTracker.addProgressPositions(it, getCurrentAdDuration())
                }
                continuousPlay?.startRecordingContinuousPlay()
                checkNow()
                adData?.let {
                    impressionsAndTrackingsReporting.reportImpressions(this, it, true)
                }
                notifyEvent(AdEventImpl(type = AdEvent.Type.State.DidStartPlaying, adDataForModules = adData))
            }
        }
    }

    override fun removeAdBaseManagerAdapter() {
        adBaseManagerAdapter = null
    }

    override fun removeAdBaseManagerListener() {
        adBaseManagerListener = null
    }

    override fun removeAdManagerListener() {
        adManagerListener = null
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        this.adBaseManagerAdapter = adapter
    }

    override fun setListener(listener: AdBaseManagerListener) {
        adBaseManagerListener = listener
    }

    override fun setListener(listener: AdManagerListener) {
        adManagerListener = listener
    }

    /** Start controls */
    override fun play() {
        // The request is remembered first, so advanceToNextAd can restart playback after an ended
        // ad even when this call returns early.
        playRequested = true

        // When there are no ads, no active index and no finished pass, play() goes straight to
        // advanceToNextAd. On an empty list the index -1 equals size - 1, so that call emits
        // AllAdsCompleted.
        if ((currentAdIndex == -1) && (adsList.isEmpty()) && !allAdsCompleted) {
            advanceToNextAd()
            return
        }
        // An ad already in PlaybackError is passed over first, so play() moves on to the next
        // playable ad.
        if ((currentAdIndex != -1) && (adStateList[currentAdIndex] == AdEvent.Type.State.PlaybackError)) {
            advanceToNextAd()
        }
        // An index still at -1 here is logged as an integration event rather than an ADREN one.
        if (currentAdIndex == -1) {
            val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = null, null).toMutableMap()
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    eventName = "ad-manager-play-no-prepare",
                    eventCategory = "INTEGRATION",
                    params = analyticsParams,
                    level = AnalyticsCollector.Level.INFO,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
        adPlayer?.apply {
            val state = when (currentAdIndex) {
                -1 -> AdEvent.Type.State.Unknown
                else -> adStateList[currentAdIndex]
            }
            // Only an ad that has not begun is started here: it must be Initialized,
            // PreparingForPlay or ReadyForPlay with the playhead at 0.0, so a paused ad has to go
            // through resume(). With index -1 the state is Unknown and nothing plays.
            if (
                (state == AdEvent.Type.State.Initialized ||
                        state == AdEvent.Type.State.PreparingForPlay ||
                        state == AdEvent.Type.State.ReadyForPlay) &&
                currentTime == 0.0
            ) {
                play()
            }
        }
    }

    /**
     * Resets the manager to a fresh run over initialAds; a play() made before it logs a no-prepare
     * event. Calling prepare() again first unregisters from the previous player.
     */
    override fun prepare() {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = null, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-prepare",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        adsList.clear()
        adsList.addAll(initialAds)

        if (isListeningToAdPlayer) {
            adPlayer?.removeListener(listener = this)
            isListeningToAdPlayer = false
        }
        // Settings values replace the manager's defaults only when present. A null
        // adManagerSettings leaves cachePolicy, assetQuality, enqueueEnabled, videoViewId and
        // preferredMaxBitRate unchanged.
        adManagerSettings?.cachePolicy?.let { cachePolicy = it }
        adManagerSettings?.assetQuality?.let { assetQuality = it }
        adManagerSettings?.let { enqueueEnabled = it.enqueueEnabled }
        adManagerSettings?.videoViewId?.let { videoViewId = it.toInt() }
        adManagerSettings?.maxBitRate?.let { preferredMaxBitRate = it.toInt() }
        val timeoutInterval = adManagerSettings?.timeoutIntervalForResources ?: 0.0
        // A positive timeoutIntervalForResources becomes the InternalAdPlayer timeout; a zero,
        // negative or missing value passes null.
        val preferredForwardBufferDuration: Double? = if (timeoutInterval > 0.0) adManagerSettings?.timeoutIntervalForResources else null
        val cacheAssets = cachePolicy.contains(CachePolicy.ASSETS)
        // A player supplied in settings is reused with the caching and enqueue hints applied to
        // it. Otherwise a new InternalAdPlayer is built, with automatic audio focus management off
        // unless the settings turn it on.
        adPlayer = adManagerSettings?.adPlayerInstance?.apply {
            cacheAssetsHint = cacheAssets
            enqueueEnabledHint = enqueueEnabled
        } ?: (
                InternalAdPlayer(
                    cacheAssetsHint = cacheAssets,
                    timeoutInterval = preferredForwardBufferDuration,
                    automaticallyManageAudioFocus = adManagerSettings?.automaticallyManageAudioFocus ?: false
                )).apply {
            enqueueEnabledHint = enqueueEnabled
        }
        // When preferredMaxBitRate is positive, it is set on each ad and assetQuality is left
        // alone; otherwise each ad gets assetQuality.
        for (ad in adsList) {
            if (preferredMaxBitRate > 0) {
                ad.preferredMaxBitRate = preferredMaxBitRate
            } else {
                ad.assetQuality = assetQuality
            }
        }
        continuousPlayRecorder = ContinuousPlayTimer(player = adPlayer)
        systemVolume = getMasterVolume()
        notifyEvent(event = AdEventImpl(type = AdEvent.Type.State.FirstAdWillInitialize))
        // The index and counters are reset before the per-ad lists are rebuilt, with one entry per
        // ad in adsList order, each starting as Initialized, not started and with no duration.
        currentAdIndex = -1
        playedAdCount = 0
        allAdsCompleted = false
        adStateList.clear()
        adStartedPlaying.clear()
        adDurationList.clear()

        for (index in adsList.indices) {
            adStateList.add(AdEvent.Type.State.Initialized)
            adStartedPlaying.add(false)
            adDurationList.add(null)
            notifyEvent(event = AdEventImpl(type = adStateList[index], adDataForModules = adsList[index]))
        }
        // The lists are fully rebuilt, and each ad is announced as Initialized, before this
        // manager registers on the player and enqueues media.
        adPlayer?.addListener(listener = this)
        isListeningToAdPlayer = true

        for (index in adsList.indices) {
            // A null media URL is enqueued as an empty string, so every index from 0 to the last
            // ad is enqueued.
            adPlayer?.enqueue(
                urlString = adsList[index].mediaUrlString ?: "",
                index = index
            )
        }
        notifyModuleEvent(AdManagerModuleEvent(type = AdEvent.Type.Other.Prepare, adBaseManagerForModules = this))
        startMonitoring()

        // A non-empty list selects its first ad through advanceToNextAd. An empty list only
        // announces ReadyForPlay, and a later play() then completes the playlist.
        if (adsList.isNotEmpty()) {
            advanceToNextAd()
        } else {
            notifyEvent(AdEventImpl(type = AdEvent.Type.State.ReadyForPlay))
        }
    }

    /**
     * Removes one ad while keeping currentAdIndex on the same entry. An ad not in the list is
     * ignored once the log is written, and the active ad is skipped before it is removed. Example:
     * with currentAdIndex 2, removing index 0 or 1 lowers the index to 1, so it still points at
     * the same ad, while removing index 3 leaves it at 2.
     */
    internal fun removeAd(adData: AdDataForModules) {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-remove-ad",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        // indexOf finds the first equal entry, so when the same ad appears twice only the earlier
        // copy is removed.
        val index = adsList.indexOf(adData)
        if (index == -1) {
            return
        }

        if (currentAdIndex == index) {
            skipAd()
        }
        
        adPlayer?.dequeue(index.toInt())
        
        adsList.removeAt(index = index)
        adStateList.removeAt(index = index)
        adStartedPlaying.removeAt(index = index)
        adDurationList.removeAt(index = index)
        if (currentAdIndex >= index) {
            currentAdIndex--
        }
        
        notifyModuleEvent(AdManagerModuleEvent(type = AdEvent.Type.Other.AdRemoved, adBaseManagerForModules = this, ad = adData))
    }

    // Marks the current ad as finished and moves to the next playable ad, or completes the whole list
    fun advanceToNextAd() {
        // Closes out the ad being left: an ad in PlaybackError is re-emitted as PlaybackError, and
        // any other state becomes Completed, broadcast through updateAdState.
        if (currentAdIndex >= 0 && currentAdIndex <= adsList.size - 1) {
            if (adStateList[currentAdIndex] == AdEvent.Type.State.PlaybackError) {
                updateAdState(AdEvent.Type.State.PlaybackError)
            } else {
                updateAdState(AdEvent.Type.State.Completed)
            }
        }
        // Leaving the last ad, or calling this with index -1 on an empty list, ends the playlist.
        if (currentAdIndex == adsList.size - 1) {
            // Expected-ads reporting covers the slots between the end of the list and maxAds.
            // Example: with two ads, maxAds 4 and currentAdIndex 1, the check 1 < 3 passes, so the
            // URLs for slot 2 are reported; the loop then sends two EmptyAd events, for slots 2
            // and 3, and reports slot 3's URLs, while the i > size test keeps slot 2's URLs from
            // being sent twice.
            if (enableExpectedAdsReporting && maxAds > 0 && currentAdIndex < maxAds - 1) {
                noAdsErrorMap?.get(adsList.size)?.let {
                    logEmptyAd(adsList.getOrNull(currentAdIndex))
                    for (url in it) {
                        impressionsAndTrackingsReporting.reportNoAdUrl(this, url)
                    }
                }
                for (i in adsList.size until maxAds) {
                    notifyEvent(AdEventImpl(type = AdEvent.Type.Other.EmptyAd))
                    if (i > adsList.size) noAdsErrorMap?.get(i)?.forEach { impressionsAndTrackingsReporting.reportNoAdUrl(this, it) }
                }
            } else {
                // Otherwise only the slot just past the end of the list is reported, through
                // reportNoAdUrls.
                reportNoAdUrls(adsList.size)
            }
            // The completion order is: the index is cleared before AllAdsCompleted is sent, then
            // monitoring and the continuous play timer stop, and finally the manager detaches from
            // the player and resets it. adPlayer still refers to that player afterwards.
            currentAdIndex = -1
            notifyEvent(AdEventImpl(type = AdEvent.Type.State.AllAdsCompleted))
            stopMonitoring()
            continuousPlay = null
            allAdsCompleted = true
            adPlayer?.removeListener(listener = this)
            isListeningToAdPlayer = false
            adPlayer?.reset()
            return
        }
        currentAdIndex++
        systemVolume = getMasterVolume()
        // The manager treats the new ad as muted when either the player volume or the master
        // volume is zero.
        isMute = adPlayer?.volume == 0.0f || systemVolume == 0
        // NotUsed ads, which reset() sets, are announced and passed over, while PlaybackError ads
        // are passed over without an announcement. Both cases recurse, so a run of such ads is
        // skipped in one call, and when the last ad is one of them the playlist completes.
        if (adStateList[currentAdIndex] == AdEvent.Type.State.NotUsed) {
            notifyCurrentAdState()
            advanceToNextAd()
            return
        }
        if (adStateList[currentAdIndex] == AdEvent.Type.State.PlaybackError) {
            advanceToNextAd()
            return
        }
        // The new ad gets a new continuous play timer and cleaned reporting and position trackers
        // before it is counted.
        continuousPlay = ContinuousPlayTimer(player = adPlayer)
        impressionsAndTrackingsReporting.cleanup()
        positionTracker.cleanup()
        playedAdCount++
        if (adsList[currentAdIndex].hasFoundMediaFile) {
            // What the player does depends on how far preloading has got: an Initialized ad is
            // loaded, a PreparingForPlay ad starts the buffering timer, and a ReadyForPlay ad
            // fires the Loaded position at once; any other state needs nothing.
            when (adStateList[currentAdIndex]) {
                AdEvent.Type.State.Initialized -> {
                    adPlayer?.load(adsList[currentAdIndex].mediaUrlString ?: "")
                }
                AdEvent.Type.State.PreparingForPlay -> {
                    continuousPlay?.startBuffering()
                }
                AdEvent.Type.State.ReadyForPlay -> {
                    positionTracker.newPositionReached(AdEvent.Type.Position.Loaded)?.let {
                        onPositionsReached(it)
                    }
                }
                else -> {}
            }
            // After an ended ad, playback continues automatically only if play() was requested
            // earlier.
            if (onEndedCalled) {
                onEndedCalled = false
                if (playRequested) {
                    play()
                }
            }
        } else {
            // An ad without a media file is reported as FILE_NOT_FOUND, marked Unknown and passed
            // over. The next run of advanceToNextAd therefore marks it Completed, since its state
            // is not PlaybackError.
            notifyError(null, VASTErrorCode.FILE_NOT_FOUND)
            updateAdState(AdEvent.Type.State.Unknown)
            advanceToNextAd()
        }
    }

    /**
     * Sends MasterVolumeChangedTask only when the master volume differs from the last recorded
     * value. The task carries the player's volume, which is 0.0 when there is no player.
     */
    override fun checkVolume() {
        val volume = adPlayer?.volume ?: 0.0f
        val currentMasterVolume = getMasterVolume()
        if (systemVolume != currentMasterVolume) {
            systemVolume = currentMasterVolume
            UtilsPhone.runIfOnMainThread(MasterVolumeChangedTask(this, volume))
        }
    }

    /**
     * Takes macro values from the ad player while an ad is active and from the integrator's
     * content player otherwise. The ad-only fields (adPlayhead, assetUri and adServingId) are null
     * outside an ad, and contentPlayhead is null during one. The result is Utils.deepCopy of the
     * stored macroContext, or a blank MacroContext when that is null, updated with these values
     * through updateContext.
     */
    internal val currentMacroContext: MacroContext
        get() {
            val playhead: Double? = if (currentAdIndex != -1) {
                adPlayer?.currentTime
            } else {
                AdSDK.integratorContext?.contentPlayer?.currentTime
            }
            val adPlayhead: Double? = if (currentAdIndex != -1) adPlayer?.currentTime else null
            val contentPlayhead: Double? =
                if (currentAdIndex == -1) AdSDK.integratorContext?.contentPlayer?.currentTime else null
            val assetUri: String? = if (currentAdIndex != -1) adsList[currentAdIndex].mediaUrlString else null
            val adServingId: String? =
                if (currentAdIndex != -1) adsList[currentAdIndex].inlineAd?.inLine?.adServingId else null
            val playerCapabilities: List<PlayerCapabilities>? = if (currentAdIndex != -1) {
                adPlayer?.playerCapabilities
            } else {
                AdSDK.integratorContext?.contentPlayer?.playerCapabilities
            }
            val playerState: List<PlayerState>? = if (currentAdIndex != -1) {
                adPlayer?.playerState
            } else {
                AdSDK.integratorContext?.contentPlayer?.playerState
            }
            val adType: Ad.AdType? = if (currentAdIndex != -1) {
                adsList[currentAdIndex].apparentAdType()
            } else {
                AdSDK.integratorContext?.adType
            }
            val clientUA = UserAgentProvider.getClientUA(adPlayer)
            val context = MacroContext(
                null, null, playhead, contentPlayhead, null, null, playedAdCount, null, adType, null,
                null, clientUA, null, null, null, null, null, playerCapabilities, playerState, adPlayhead,
                assetUri, adServingId, null, null
            )
            val result = Utils.deepCopy(macroContext) ?: MacroContext()
            result.updateContext(context)
            return result
        }

    /**
     * Pauses the player only in states where playback is running, buffering or about to start.
     * With no active ad it logs an integration event, and the resulting Unknown state pauses
     * nothing.
     */
    override fun pause() {
        if (currentAdIndex == -1) {
            val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = null, null).toMutableMap()
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    eventName = "ad-manager-pause-no-prepare",
                    eventCategory = "INTEGRATION",
                    params = analyticsParams,
                    level = AnalyticsCollector.Level.INFO,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
        adPlayer?.apply {
            val state = when (currentAdIndex) {
                -1 -> AdEvent.Type.State.Unknown
                else -> adStateList[currentAdIndex]
            }
            if (
                state == AdEvent.Type.State.DidStartPlaying ||
                state == AdEvent.Type.State.DidResumePlaying ||
                state == AdEvent.Type.State.PreparingForPlay ||
                state == AdEvent.Type.State.ReadyForPlay ||
                state == AdEvent.Type.State.WillStartBuffering ||
                state == AdEvent.Type.State.DidFinishBuffering
            ) {
                pause()
            }
        }
    }

    /**
     * Ends the run. Every ad after the current one is marked NotUsed so later advancing passes
     * over it, the current ad is skipped without a skip log, and the player is then reset,
     * released and dropped. Without a player, only playRequested is cleared and the log is sent.
     */
    override fun reset() {
        val adData = adsList.getOrNull(index = currentAdIndex)
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-reset",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        playRequested = false
        adPlayer?.apply {
            val startIndex = currentAdIndex + 1
            if (currentAdIndex != -1) {
                for (i in startIndex until adsList.size) {
                    adStateList[i] = AdEvent.Type.State.NotUsed
                }
            }
            // With logSkip false, skipCurrentAd calls onSeekToTrackEnd on this manager directly
            // instead of seeking the player.
            skipCurrentAd(logSkip = false)
            reset()
            release()
        }
        adPlayer = null
    }

    /**
     * Restarts the player from DidPausePlaying or from the pre-play and buffering states.
     * DidStartPlaying and DidResumePlaying are not in the list, so resuming an ad that is already
     * playing does nothing.
     */
    override fun resume() {
        adPlayer?.apply {
            val state = when (currentAdIndex) {
                -1 -> AdEvent.Type.State.Unknown
                else -> adStateList[currentAdIndex]
            }
            if (
                state == AdEvent.Type.State.DidPausePlaying ||
                state == AdEvent.Type.State.PreparingForPlay ||
                state == AdEvent.Type.State.ReadyForPlay ||
                state == AdEvent.Type.State.WillStartBuffering ||
                state == AdEvent.Type.State.DidFinishBuffering
            ) {
                play()
            }
        }
    }

    /**
     * Logs the skip, plus an integration event when no ad is active, then hands off to
     * skipCurrentAd with logging on.
     */
    override fun skipAd() {
        if (currentAdIndex == -1) {
            val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = null, null).toMutableMap()
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    eventName = "ad-manager-skip-no-prepare",
                    eventCategory = "INTEGRATION",
                    params = analyticsParams,
                    level = AnalyticsCollector.Level.INFO,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
        val adData = adsList.getOrNull(index = currentAdIndex)
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-skip",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        skipCurrentAd(logSkip = true)
    }

    fun logEmptyAd(adData: AdDataForModules?) {
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-empty-ad",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.INFO,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
    }

    /**
     * When we run into a playback error notify the listeners and Ad Analytics
     * Using the url found in the message we retrieve the associated track and use it for reporting
     */
    fun notifyError(msg: String?, vastErrorCode: VASTErrorCode?) {
        // The message falls back to the VAST code's description and then to a fixed text;
        // analytics keeps at most its first 200 characters.
        val safeMsg = msg ?: vastErrorCode?.errorDescription() ?: "Unknown error"
        var index = currentAdIndex.toInt()
        var adData: AdDataForModules? =
            if (msg != null) {
                // The first URL in the message picks the ad whose mediaUrlString equals it
                // exactly. A message with no URL, or with a URL that matches no ad, leaves adData
                // null.
                val regex = Regex(URL_REGEX, setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
                val matchResult = regex.find(input = msg)
                val url: String? = matchResult?.groupValues?.first()
                url?.let { adsList.firstOrNull { ad -> ad.mediaUrlString == it } }
            } else {
                null
            }
        // Find index of the ad matching the url
        if (adData != null) {
            index = adsList.indexOf(adData)
        }
        // Default to current ad if no ad matched the url
        if (adData == null) {
            adData = if (currentAdIndex != -1) adsList[currentAdIndex] else null
        }
        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
        // The SDK error code is always PLAYBACK_ERROR, and a missing VAST code is logged as
        // GENERAL_LINEAR_ERROR.
        analyticsParams["error"] = SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString()
        analyticsParams["errorMessage"] = safeMsg.take(200)
        analyticsParams["vastError"] = (vastErrorCode ?: VASTErrorCode.GENERAL_LINEAR_ERROR).toInt().toString()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                eventName = "ad-manager-error",
                eventCategory = "ADREN",
                params = analyticsParams,
                level = AnalyticsCollector.Level.ERROR,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        // Listeners are only notified when the failing ad is the current one
        if (adData != null && adStateList[index] != AdEvent.Type.State.PlaybackError) {
            // PlaybackError is set first, so repeated errors for the same ad are reported only
            // once. An error matched to an ad other than the current one is recorded and reported
            // to tracking, but raises no listener event.
            adStateList[index] = AdEvent.Type.State.PlaybackError
            impressionsAndTrackingsReporting.reportErrors(
                adManager = this,
                adDataForModules = adData,
                vastErrorCode = vastErrorCode,
                allowFailedEvents = true
            )
            val error = Error(safeMsg)
            // Sending error event
            val eventType = UtilsPhone.getErrorEventTypeFromPlayer(player = adPlayer)
            val event = AdEventImpl(type = eventType, adDataForModules = adData)
            if (index == currentAdIndex) {
                adBaseManagerListener?.onEventErrorReceived(adBaseManager = this, event = event, error = error)
                adManagerListener?.onEventErrorReceived(adManager = this, event = event, error = error)
                for (moduleListener in adManagerModuleListeners) {
                    moduleListener.onEventErrorReceived(adBaseManager = this, event = event, error = error)
                }
            }
        }
    }

    /**
     * With an active ad, records the error against it and then ends it as if the track had reached
     * its end. With no active ad, an empty playlist that has not finished is completed. Nothing
     * happens without a player.
     */
    override fun skipAd(error: Error) {
        adPlayer?.let {
            when (currentAdIndex != -1 && currentAdIndex < adsList.size) {
                true -> {
                    notifyError(error.message, VASTErrorCode.GENERAL_LINEAR_ERROR)
                    onSeekToTrackEnd(currentAdIndex)
                }
                else -> {
                    if (adsList.isEmpty() && !allAdsCompleted) {
                        advanceToNextAd()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no ad is active. DidStartPlaying also sets adStartedPlaying, so
     * playCurrentAd will not repeat that ad's start bookkeeping; the event is sent only when the
     * index is within adsList.
     */
    fun updateAdState(state: AdEvent.Type.State) {
        if (currentAdIndex != -1) {
            adStateList.safeSetValue(currentAdIndex, state)
            if (state == AdEvent.Type.State.DidStartPlaying) {
                adStartedPlaying.safeSetValue(currentAdIndex, true)
            }
            adsList.getOrNull(currentAdIndex)?.let {
                notifyEvent(event = AdEventImpl(type = state, adDataForModules = it))
            }
        }
    }

    /**
     * An ad that had started becomes DidSkip, and one that had not becomes NotUsed. With logSkip
     * true, the new state is announced and logged with the playhead in milliseconds and whether a
     * skip offset exists, and the player is asked to seek to the track end. With logSkip false,
     * onSeekToTrackEnd is called directly. No seek happens after completion, and nothing changes
     * without a player.
     */
    fun skipCurrentAd(logSkip: Boolean) {
        adPlayer?.let {
            when (currentAdIndex != -1) {
                true -> {
                    adStateList[currentAdIndex] = when (adStartedPlaying[currentAdIndex]) {
                        true -> AdEvent.Type.State.DidSkip
                        else -> AdEvent.Type.State.NotUsed
                    }
                    if (logSkip) {
                        notifyCurrentAdState()
                        val adData = adsList.getOrNull(index = currentAdIndex)
                        val analyticsParams = defaultAnalyticsParams(adBaseManager = this, adData = adData, null).toMutableMap()
                        adPlayer?.let { player ->
                            analyticsParams["playhead"] = player.currentTime.toMillisecondsTimestamp()
                        }
                        analyticsParams["skippable"] = (adData?.skipOffset != null)
                        AdSDK.analytics?.log(
                            AnalyticsEvent(
                                eventName = "ad-manager-skip-ad",
                                eventCategory = "ADREN",
                                params = analyticsParams,
                                level = AnalyticsCollector.Level.INFO,
                                customParams = analyticsLifecycle?.customData?.params?.toMap()
                            )
                        )
                    }

                    if (!allAdsCompleted) {
                        if (logSkip) {
                            it.seekToTrackEnd()
                        } else {
                            onSeekToTrackEnd(currentAdIndex)
                        }
                    }
                }
                else -> {
                    if (adsList.isEmpty() && !allAdsCompleted) {
                        advanceToNextAd()
                    }
                }
            }
        }
    }

    /**
     * Returns true for every adType.
     */
    override fun isAdFiringEnabled(adType: Int): Boolean {
        return true
    }
}
