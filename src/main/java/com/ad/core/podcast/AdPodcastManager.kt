package com.ad.core.podcast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.extension.currentPlayHeadWithDurationCap
import com.obleno.core.adbreak.AdBreakManager
import com.obleno.core.adbreak.AdDownloadManager
import com.obleno.core.events.ExtendedPlayerListener
import com.obleno.core.events.PodcastPlayerListener
import com.obleno.core.events.PodcastUpdateRunner
import com.obleno.player.InternalAdPlayer
import java.util.ArrayList

/**
 * This class is the central object of the ADSDK, it should be used, together with an AdPlayer,
 * for podcast playback. Ads that replace the podcast content are played on a separate
 * extended player.
 */
open abstract class AdPodcastManager constructor(settings: AdPodcastManagerSettings?) {

    /**
     * Listener interface for a podcast manager.
     */
    interface Listener {
        /**
         * Called with the ad break manager that was active when the break finished; only sent
         * while that manager is non-null.
         */
        abstract fun adBreakEnded(
            adPodcastManager: AdPodcastManager,
            adBaseManager: AdBaseManager
        )

        abstract fun adBreakStarted(
            adPodcastManager: AdPodcastManager,
            adBaseManager: AdBaseManager
        )

        abstract fun didFinishPlayingUrl(adPodcastManager: AdPodcastManager, url: Uri)

        abstract fun didPausePlayingUrl(adPodcastManager: AdPodcastManager, url: Uri)

        abstract fun didResumePlayingUrl(adPodcastManager: AdPodcastManager, url: Uri)

        /**
         * Reports playback errors to listeners.
         */
        abstract fun onError(adPodcastManager: AdPodcastManager, error: Error)

        /**
         * Sent on every playhead update on the main thread; durationSec is 0.0 when the player has
         * no duration.
         */
        abstract fun onPlayHeadReport(
            adPodcastManager: AdPodcastManager,
            elapsedSec: Double,
            durationSec: Double
        )

        /**
         * Not sent when playback restarts after a reconnection; adBaseManager is null until an ad
         * break manager is assigned.
         */
        abstract fun willStartPlayingUrl(
            adPodcastManager: AdPodcastManager,
            url: Uri,
            adBaseManager: AdBaseManager?
        )
    }


    // The class used to play podcast content
    val player : AdPlayer

    /**
     * Null when the manager is built without settings, in which case every setting falls back to
     * its default.
     */
    val settings : AdPodcastManagerSettings?

    // indicates whether ad URLs should be switched to a secure connection
    val automaticallySecureConnectionForAdURL: Boolean

    // The current podcast media URL
    var latestUri: Uri? = null


    /**
     * Stays null when AdSDK has no application context, so download listener calls then do
     * nothing.
     */
    internal var adDownloadManager: AdDownloadManager? = null
    internal var adBreakManager: AdBreakManager? = null


    // monitors our podcast playhead
    private var playHeadMonitor: PodcastUpdateRunner? =
        PodcastUpdateRunner(this)


    /**
     * Both player listeners are cleared to null by cleanup, which is why they are nullable.
     */
    internal var playerListener: AdPlayer.Listener? = PodcastPlayerListener(this)
    internal var extendedPlayerListener: AdPlayer.Listener? =
        ExtendedPlayerListener(this)
    /**
     * Plays ads that replace the podcast, so podcast playback state on the main player is kept
     * while they run.
     */
    internal val extendedPlayer: InternalAdPlayer

    // true while an extended ad is played instead of the podcast
    internal var isPlayingExtendedAd: Boolean = false


    // the listeners for podcasts events
    private val listenerList = ArrayList<Listener>()
    val listeners: List<Listener>
        get() = listenerList

    /**
     * Bound to the main looper, so playhead callbacks are removed from and run on the main thread.
     */
    @JvmField internal val handler: Handler = Handler(Looper.getMainLooper())


    init {
        this.settings = settings

        //init the classic player
        player = settings?.adPlayerInstance.apply {
            // A supplied player has enqueue and asset caching hints turned off; the internal
            // fallback only has enqueue turned off.
            this?.enqueueEnabledHint = false
            this?.cacheAssetsHint = false
        }
            ?: InternalAdPlayer(
                false,
                null,
                settings?.automaticallyManageAudioFocus ?: false
            ).apply { this.enqueueEnabledHint = false }
        // Built with this manager and the download conditions from settings, if any.
        adDownloadManager =
            AdSDK.applicationContext?.let { AdDownloadManager(it, this, settings?.conditions) }
        playerListener.let { it?.let { it1 -> player.addListener(it1) } }

        //init the extended player, this will be used for pre/mid/postrolls
        extendedPlayer = InternalAdPlayer(false, null,
            settings?.automaticallyManageAudioFocus ?: false ).apply {
            this.enqueueEnabledHint = false
        }
        extendedPlayerListener.let {
            extendedPlayerListener?.let { it1 -> extendedPlayer.addListener(it1) }
        }

        // Defaults to true when no settings are given, matching the builder default.
        automaticallySecureConnectionForAdURL = settings?.automaticallySecureConnectionForAdURL ?: true

    }

    // restarts the playhead monitor right away
    internal fun startMonitoringPlayHead() {
        // Removing pending callbacks first keeps a restart from leaving two monitor loops
        // scheduled.
        playHeadMonitor?.let { handler.removeCallbacks(it) }
        // Runs one update immediately instead of waiting for the next scheduled tick.
        playHeadMonitor?.run()
    }

    internal fun stopMonitoringPlayHead() {
        playHeadMonitor?.let { handler.removeCallbacks(it) }
    }

    /**
     * Add a download listener to the manager.
     *
     * @param listener The listener that will be used to receive updates on the download progress
     */
    fun addDownloadListener(listener: AdPodcastManagerDownloadListener) {
        // addIfAbsent keeps a listener from being registered twice.
        adDownloadManager?.downloadListeners?.addIfAbsent(listener)
    }

    /**
     * Cleans up all the listeners and timer of the podcast.
     */
    open fun cleanup() {

        // Listeners are detached before being nulled so the players stop calling back into a
        // cleaned-up manager.
        playerListener?.let { player.removeListener(it) }
        playerListener = null
        extendedPlayerListener?.let { extendedPlayer.removeListener(it) }
        extendedPlayerListener = null

        // After this, startMonitoringPlayHead does nothing because the monitor is null.
        playHeadMonitor?.let { handler.removeCallbacks(it) }
        playHeadMonitor = null

        adBreakManager?.cleanup()
        adBreakManager = null

        adDownloadManager?.downloadListeners?.clear()
        adDownloadManager = null
    }

    /**
     * Remove a download listener from the manager.
     *
     * @param listener The listener that will be used to receive updates on the download progress
     */
    fun removeDownloadListener(listener: AdPodcastManagerDownloadListener) {
        adDownloadManager?.downloadListeners?.remove(listener)
    }

    /**
     * Stops the playhead monitoring, ends the current ad and resets both players.
     */
    open fun stop() {
        // Only pending monitor callbacks are removed; the monitor itself is kept so playback can
        // restart.
        playHeadMonitor?.let { handler.removeCallbacks(it) }
        adBreakManager?.endCurrentAd()
        player.reset()
        extendedPlayer.reset()
    }

    /**
     * Add one listener to the podcast manager to monitor relevant events of the podcast player,
     * if that listener is not already added.
     * @param listener -> listener that reports the events.
     */
    fun addListener(listener: Listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    /**
     * This method internally plays a podcast located at the provided URI.
     *
     * @param uri The URI of the media resource.
     * @param isReconnecting true when playback is restarted after a reconnection; listeners are then not notified again.
     *
     */
    fun internalPlay(uri: Uri, isReconnecting: Boolean) {
        try {
            // The URI is loaded before listeners are notified, so a load failure skips both
            // notification and play.
            player.load(uri.toString())
            if (!isReconnecting) {
                for (listener in listeners) {
                    listener.willStartPlayingUrl(this, uri, adBreakManager)
                }
            }
            player.play()
            // Set only after play succeeds, so a failed attempt keeps the previous URI.
            latestUri = uri
            // The ad break manager gets both players so it can switch between podcast and extended
            // ad.
            adBreakManager?.activate(player, extendedPlayer)

        } catch (e: Exception) {
            // Errors are logged to analytics instead of being thrown to the caller.
            logPlayError(e.message ?: "unknown")
        }
    }
    internal fun logPlayError(error: String) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["error"] = SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString()
        // The message is cut to its first 200 characters.
        params["errorMessage"] = error.take(200)
        val analyticsEvent = AnalyticsEvent(
                "ad-podcast-manager-play-error",
                "ADREN",
                AnalyticsCollector.Level.ERROR,
                params)
        AdSDK.analytics?.log(analyticsEvent)
    }

    internal fun onAdBreakEnded() {
        adBreakManager?.let {
            for (listener in listeners) {
                listener.adBreakEnded(this, it)
            }
        }
    }

    internal fun onAdBreakStarted() {
        adBreakManager?.let {
            for (listener in listeners) {
                listener.adBreakStarted(this, it)
            }
        }
    }

    open fun onEndPlayback() {

    }

    open fun onRadMetadata(podcastUri: String, json: String) {

    }

    /**
     * Requests to pause the playback of the current podcast or ad.
     */
    fun pause() {
        // Routes to whichever player is currently audible.
        if (!isPlayingExtendedAd) {
            player.pause()
        } else {
            extendedPlayer.pause()
        }
    }

    /**
     * Plays the podcast stream at the given URI. Local resources are ignored.
     *
     * @param uri URI of the podcast stream.
     */
    open fun play(uri: Uri) {
        // Local resources are rejected without notifying listeners or logging.
        if (Utils.isLocalResource(uri)) return
        internalPlay(uri, false)
    }

    // plays a non-vast mediafile instead of the podcast
    internal fun playMediaFile(ad: AdDataForModules): Boolean {
        // without a media URL there is nothing to play
        val mediaUrl = ad.mediaUrlString
        // Returns false when there is no media URL to play.
        mediaUrl ?: return false
        return try {
            val isURL = Patterns.WEB_URL.matcher(mediaUrl).matches()
            val isRawResource = mediaUrl.startsWith("rawresource://")
            // Only web URLs or raw resource URIs are accepted; anything else returns false without
            // touching playback.
            if (!isURL && !isRawResource) return false
            // Set before loading so pause and resume already target the extended player.
            isPlayingExtendedAd = true
            player.pause()
            extendedPlayer.load(mediaUrl)
            // The ad is registered with the ad break manager before playback starts.
            adBreakManager?.insertExtendedAd(extendedPlayer, ad, true)
            extendedPlayer.play()
            true
        } catch (e: Exception) {
            // Any failure reports false; if the podcast was already handed over, it is restored.
            if (isPlayingExtendedAd) {
                adBreakManager?.removeExtendedAd()
                extendedPlayer.reset()
                isPlayingExtendedAd = false
                player.play()
            }
            false
        }
    }

    /**
     *  remove the listener for the podcast manager.
     * @param listener -> listener that report the events.
     */
    fun removeListener(listener: Listener) {
        listenerList.remove(listener)
    }

    /**
     * Requests to resume the playback of the current podcast or ad.
     */
    fun resume() {
        if (!isPlayingExtendedAd) {
            player.play()
        } else {
            extendedPlayer.play()
        }
    }


    /**
     * Seeks the podcast player to the given position.
     *
     * @param position position from the beginning of the stream.
     */
    open fun seekTo(position: Double) {
        player.seekTo(position)
    }

    /**
     * Requests to skip an ad that is currently playing.
     * An extended ad is stopped and the podcast playback resumes.
     */
    fun skipAd() {
        adBreakManager?.skipAd()
        // The podcast resumes only when an extended ad was replacing it.
        if (isPlayingExtendedAd) {
            extendedPlayer.reset()
            isPlayingExtendedAd = false
            player.play()
        }
    }

    /**
     * Called by the playhead monitor on each tick.
     */
    @JvmName("update\$obleno_core_release")
    internal fun update() {
        // get current playhead position, with duration cap, to check (pre/mid/post roll) update
        val playHeadWithCap = player.currentPlayHeadWithDurationCap

        // (pre/mid/post roll) update
        adBreakManager?.updateAdBreakIfNeeded(playHeadWithCap)

        // report the playhead to the listeners on the main thread
        UtilsPhone.runIfOnMainThread {
            for (listener in listeners) {
                // A missing duration is reported as 0.0.
                listener.onPlayHeadReport(this@AdPodcastManager, playHeadWithCap, player.duration ?: 0.0)
            }
        }
    }
}
