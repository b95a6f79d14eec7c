/*
 * Plays ad breaks placed at positions inside a podcast stream, raising ad state events,
 * impressions, trackings and error analytics for each break. setup turns the ads into sorted
 * PodcastAdData entries and fills adsList, adStateList, adStartedPlaying, adDurationList and
 * firingEnabled, which are all indexed in the same way. updateAdBreakIfNeeded receives the
 * playback position, finds the break that covers it and runs endCurrentAd and then startAdBreak
 * whenever the break changes. An extended ad is inserted into every per-ad list at one index and
 * later removed from all of them at that index. Player callbacks are passed to handler objects run
 * through UtilsPhone.runIfOnMainThread.
 */
package com.obleno.core.adbreak

import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.Ad
import com.ad.core.analytics.defaultAnalyticsParams
import com.ad.core.macro.MacroContext
import com.ad.core.macro.ServerSide
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.module.ModuleEvent
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.common.macro.VASTErrorCode
import com.obleno.core.useragent.UserAgentProvider
import com.obleno.core.event.AdManagerModuleEvent
import com.obleno.core.playback.AdEventImpl
import com.obleno.core.playback.ContinuousPlayHandler
import com.obleno.core.playback.ContinuousPlayTimer
import com.obleno.core.playback.VerificationRunnable
import com.obleno.core.podcastads.PodcastAdData

import java.lang.ref.WeakReference

/**
 * Listens to both the main and the extended AdPlayer. A currentAdIndex of -1 means no ad is
 * current, and most methods check for it before they index the per-ad lists.
 */
internal class AdBreakManager(private var podcastManager: AdPodcastManager?) :
    ContinuousPlayHandler(ArrayList()), AdPlayer.Listener {
  override var continuousPlay: ContinuousPlayTimer? = null
  override var analyticsCustomData: AnalyticsCustomData?
    get() {
      return analyticsLifecycle?.customData
    }
    set(value) {
      // Setting custom data replaces the lifecycle object, and the old lifecycle id is kept when
      // one exists, so only the custom data changes.
      val lifecycle = analyticsLifecycle
      analyticsLifecycle = if (lifecycle != null)
        AnalyticsLifecycle(value, lifecycle.id)
      else AnalyticsLifecycle(value)
    }

  override var analyticsLifecycle: AnalyticsLifecycle? = null
  override var macroContext: MacroContext? = null
  /**
   * Reads 0.0 while no ad player is attached.
   */
  override val currentTime: Double
    get() = adPlayer?.currentTime ?: 0.0

  override var videoViewId: Int? = null
  override var palNonceHandler: PalNonceHandlerInterface? = null
  internal var adBaseManagerListener: AdBaseManagerListener? = null
  override var adBaseManagerAdapter: AdBaseManagerAdapter? = null
  override var adPlayer: AdPlayer? = null

  /**
   * Player for an inserted extended ad. startAdBreak times continuous play against it while the
   * podcast manager reports an extended ad.
   */
  private var extendedAdPlayer: AdPlayer? = null
  /**
   * True while this object is registered as listener on the players given to activate.
   */
  private var active: Boolean = false
  val adBreaks: MutableList<PodcastAdData> = mutableListOf()
  private val durationsById = mutableMapOf<String, Double>()

  internal var adManagerModuleListeners: HashSet<AdManagerModuleListener> = hashSetOf()
  /**
   * Per-ad flag passed to impression, tracking and error reporting. It stays aligned with adsList
   * by index.
   */
  private val firingEnabled: MutableList<Boolean> = mutableListOf()

  override val verificationRunnable: VerificationRunnable =  VerificationRunnable(WeakReference(this))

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

  override fun isAdFiringEnabled(index: Int): Boolean {
    // An index outside the list reads as disabled instead of throwing.
    return firingEnabled.getOrNull(index) ?: false
  }

  /**
   * Logs a playback error to analytics, then notifies listeners only when an ad is current. The
   * message falls back to the VAST code description and then to a fixed text, and it is cut to 200
   * characters.
   */
  private fun notifyError(message: String?, code: VASTErrorCode?) {
    var params = mutableMapOf<String, Any>()
    val msg = message ?: code?.errorDescription() ?: "Unknown error"
    // getOrNull keeps the analytics part working when currentAdIndex is -1, because the ad is then
    // simply null.
    val ad = adsList.getOrNull(currentAdIndex)
    params.putAll(defaultAnalyticsParams(this, ad, null))
    params["error"] = SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString()
    params["errorMessage"] = msg.take(200)
    // A missing code is reported as GENERAL_LINEAR_ERROR.
    params["vastError"] = (code ?: VASTErrorCode.GENERAL_LINEAR_ERROR).toInt().toString()

    val event = AnalyticsEvent("ad-podcast-manager-error", "ADREN", AnalyticsCollector.Level.ERROR,
        params, analyticsLifecycle?.customData?.params?.toMap())
    AdSDK.analytics?.log(event)

    // Error trackings and listener callbacks need a current ad. Without one, only the analytics
    // event above is sent.
    if (currentAdIndex != -1) {
      val adData = adsList[currentAdIndex]
      impressionsAndTrackingsReporting.reportErrors(this, adData, code, firingEnabled[currentAdIndex])
      val err = Error(msg)
      val adEvent = AdEventImpl(UtilsPhone.getErrorEventTypeFromPlayer(adPlayer), adData)
      adBaseManagerListener?.onEventErrorReceived(this, adEvent, err)
      adManagerModuleListeners.forEach { it.onEventErrorReceived(this, adEvent, err) }
    }
  }

  /**
   * Makes the given break current and runs it through the full start sequence at once:
   * Initialized, PreparingForPlay, ReadyForPlay, the Loaded position, DidStartPlaying, impressions
   * and then onAdBreakStarted. Passing null only clears the current index.
   */
  fun startAdBreak(adBreak: PodcastAdData?) {
    // interrupt the current ad
    if (currentAdBreak != null)
      // skipAd acts only while currentAdIndex is set. After endCurrentAd has reset the index to
      // -1, this call changes nothing.
      skipAd()

    currentAdBreak = adBreak

    if (adBreak == null) {
      currentAdIndex = -1
      return
    }

    // The index comes from the break's place in adBreaks, which setup and insertExtendedAd keep
    // aligned with adsList.
    currentAdIndex = adBreaks.indexOf(adBreak)

    if (currentAdBreak != null) {
      // prepare and play the ad
      positionTracker.cleanup()

      // The timer measures the extended player while an extended ad plays and that player is set.
      // Otherwise it measures the main player.
      continuousPlay = ContinuousPlayTimer(
          if (podcastManager?.isPlayingExtendedAd == true && extendedAdPlayer != null) extendedAdPlayer else adPlayer)
      continuousPlay?.startRecordingContinuousPlay()

      startMonitoring()

      val adData = adsList[currentAdIndex]

      // Each state is stored in adStateList before listeners hear of it, so listeners that read
      // the state list see the new value.
      adStateList[currentAdIndex] = AdEvent.Type.State.Initialized
      notifyEvent(AdEventImpl(AdEvent.Type.State.Initialized, adData))

      adStateList[currentAdIndex] = AdEvent.Type.State.PreparingForPlay
      notifyEvent(AdEventImpl(AdEvent.Type.State.PreparingForPlay, adData))

      adStateList[currentAdIndex] = AdEvent.Type.State.ReadyForPlay
      notifyEvent(AdEventImpl(AdEvent.Type.State.ReadyForPlay, adData))

      positionTracker.newPositionReached(AdEvent.Type.Position.Loaded)?.let {positions ->
        onPositionsReached(positions)
      }

      adStateList[currentAdIndex] = AdEvent.Type.State.DidStartPlaying
      adStartedPlaying[currentAdIndex] = true
      // Progress positions are registered only after the ad counts as started, using its current
      // duration.
      positionTracker.addProgressPositions(adsList[currentAdIndex], getCurrentAdDuration())
      notifyEvent(AdEventImpl(AdEvent.Type.State.DidStartPlaying, adData))

      // Checks position state once right away instead of waiting for the next monitoring pass.
      checkNow()

      impressionsAndTrackingsReporting.cleanup()
      impressionsAndTrackingsReporting.reportImpressions(this, adData, firingEnabled[currentAdIndex])

      podcastManager?.apply {
        this.onAdBreakStarted()
      }
    }
  }

  /**
   * Attaches to a new pair of players. If the manager is already active, it first detaches from
   * the previous players so callbacks are not received twice.
   */
  internal fun activate(player: AdPlayer, extendedPlayer: AdPlayer) {
    if (active) {
      this.adPlayer?.removeListener(this)
      this.extendedAdPlayer?.removeListener(this)
      active = false
    }
    this.adPlayer = player
    this.extendedAdPlayer = extendedPlayer
    // Sent with no ad attached, before the player listeners are added.
    notifyEvent(AdEventImpl(AdEvent.Type.State.FirstAdWillInitialize, null))
    player.addListener(this)
    active = true
    extendedPlayer.addListener(this)
  }

  internal fun adUpdated(podcastAdData: PodcastAdData) {
    notifyEvent(AdEventImpl(AdEvent.Type.State.AdUpdated, podcastAdData.adData ))
  }

  override fun addAd(adData: AdDataForModules) {
    notifyModuleEvent(AdManagerModuleEvent(AdEvent.Type.Other.AdAdded, this, adData))
  }

  fun addModuleListener(listener: AdManagerModuleListener) {
    adManagerModuleListeners.add(listener)
  }

  /**
   * Splices an ad in right after the current one, which gives index 0 when no ad is current. The
   * current ad is ended first, and the per-ad lists grow by one at the same index.
   */
  internal fun insertExtendedAd(extendedPlayer: AdPlayer, ad: AdDataForModules, adFiringEnabled: Boolean) {
    extendedAdIndex = currentAdIndex + 1
    // end the current ad, we will come back to it
    if (currentAdIndex != -1 && adStateList[currentAdIndex] != AdEvent.Type.State.Completed) {
      currentAdBreak?.apply {
        val startPosition = this.position.value
        if (startPosition != null && this.adData.duration != null) {
          // continue after the current ad
          val seekPosition = this.adData.duration!! + startPosition
          this@AdBreakManager.adPlayer?.seekTo(seekPosition)
          podcastManager?.update()
        }
      }
      endCurrentAd()
    }

    val wrapper = PodcastAdData(adData = ad)
    // adBreaks receives its own PodcastAdData for the ad, separate from the wrapper that is passed
    // to startAdBreak.
    adsList.add(extendedAdIndex, ad)
    adBreaks.add(extendedAdIndex, PodcastAdData(adData = ad))

    systemVolume = getMasterVolume()
    // Counts as muted when the ad player volume or the system volume is zero.
    isMute = (adPlayer?.volume == 0f || systemVolume == 0)

    adStateList.add(extendedAdIndex, AdEvent.Type.State.Initialized)
    adStartedPlaying.add(extendedAdIndex, false)
    adDurationList.add(extendedAdIndex, null)
    firingEnabled.add(extendedAdIndex, adFiringEnabled)
    // Keeps the ad count reported in macro contexts in step with the list size.
    adCount += 1

    startAdBreak(wrapper)
  }

  /**
   * Index of the inserted extended ad in the per-ad lists, or -1 when none is inserted.
   */
  private var extendedAdIndex: Int = -1

  override fun notifyEvent(event: AdEvent) {
    // The base listener is notified before the module listeners.
    adBaseManagerListener?.onEventReceived(this, event)
    adManagerModuleListeners.forEach {it.onEventReceived(this, event) }

  }

  override fun notifyModuleEvent(moduleEvent: ModuleEvent) {
    adManagerModuleListeners.forEach {it.onModuleEventReceived(this, moduleEvent) }
  }

  override fun onBuffering() {
    // Each player callback only builds a handler object. The state changes happen inside that
    // handler when UtilsPhone.runIfOnMainThread runs it.
    UtilsPhone.runIfOnMainThread(BufferingHandler(this))
  }

  override fun onBufferingFinished() {
    UtilsPhone.runIfOnMainThread(BufferingFinishedHandler(this))
  }

  override fun onEnded() {
    UtilsPhone.runIfOnMainThread(EndedHandler(this))
  }

  override fun onError(error: String) {
    UtilsPhone.runIfOnMainThread(ErrorHandler(this, error))
  }

  override fun onLoading(resId: Int?) {
    UtilsPhone.runIfOnMainThread(LoadingHandler(this))
  }

  override fun onLoadingFinished(resId: Int?) {
    UtilsPhone.runIfOnMainThread(LoadingFinishedHandler(this))
  }

  override fun onPause() {
    UtilsPhone.runIfOnMainThread(PauseHandler(this))
  }

  override fun onPlay() {
    // Play and resume go through the same resume handler.
    onResume()
  }

  override fun onResume() {
    UtilsPhone.runIfOnMainThread(ResumeHandler(this))
  }

  override fun onVolumeChanged(volume: Float) {
    UtilsPhone.runIfOnMainThread(VolumeChangedHandler(this, volume))
  }

  /**
   * Ends the extended ad and removes its entry from every per-ad list at extendedAdIndex, which
   * undoes insertExtendedAd. It does nothing when no extended ad is inserted.
   */
  internal fun removeExtendedAd() {
    if (extendedAdIndex != -1) {
      endCurrentAd()
      adsList.removeAt(extendedAdIndex)
      adBreaks.removeAt(extendedAdIndex)
      adStateList.removeAt(extendedAdIndex)
      adStartedPlaying.removeAt(extendedAdIndex)
      adDurationList.removeAt(extendedAdIndex)
      firingEnabled.removeAt(extendedAdIndex)
      adCount -= 1
      extendedAdPlayer = null
      extendedAdIndex = -1
    }
  }

  private var currentAdBreak: PodcastAdData? = null
  private var adCount = 0

  /**
   * Fires impressions and every default position tracking for all breaks at once. Firing is forced
   * on, and a missing duration is reported as 0.0.
   */
  internal fun sendEventsForAllAds() {
    val positions = AdEvent.Type.Position.defaultPositions()
    adBreaks.forEach { podcastAdData ->
      impressionsAndTrackingsReporting.reportImpressions(this, podcastAdData.adData, true)
      positions.forEach { position ->
        impressionsAndTrackingsReporting.reportTrackings(this, podcastAdData.adData, podcastAdData.adData.duration ?: 0.0, position, true)
      }
    }
  }

  /**
   * Marks the current ad as DidSkip if it had started, otherwise as NotUsed, and stops its
   * monitoring. It does not reset currentAdIndex.
   */
  override fun skipAd() {
    if (currentAdIndex != -1) {
      if (adStartedPlaying[currentAdIndex]) {
        adStateList[currentAdIndex] = AdEvent.Type.State.DidSkip
      } else {
        adStateList[currentAdIndex] = AdEvent.Type.State.NotUsed
      }

      // checkNow runs both before and after the continuous-play timer stops, in the same order
      // that endCurrentAd uses.
      checkNow()
      continuousPlay?.stopRecordingContinuousPlay()
      checkNow()
      stopMonitoring()
      continuousPlay = null

      notifyCurrentAdState()

      // A skipped extended ad is removed from the lists. A regular break is skipped by seeking the
      // main player to the break's start plus its duration.
      if (podcastManager?.isPlayingExtendedAd == true) {
        removeExtendedAd()
      } else {
        currentAdBreak?.apply {
          position.value?.let {
            currentAdBreak?.adData?.duration?.let {
              adPlayer?.seekTo(it + position.value!!)
            }
          }
        }
      }
    }
  }

  /**
   * Picks the break whose range from start to start plus duration holds the position, with the end
   * excluded. For a break at 60 with duration 30, position 89.9 matches and 90 does not. A break
   * without a position is never picked, and a break without a duration gets an end below its
   * start, so it never matches either.
   */
  internal fun updateAdBreakIfNeeded(position: Double) {
    if(adBreaks.isEmpty()) return
    val newAdBreak = adBreaks.find {podcastAdData ->
      val startTime = podcastAdData.position.value ?: -1.0
      val endTime = startTime + (podcastAdData.adData.duration ?: -1.0)
      startTime != -1.0 && (position >= startTime && position < endTime)
    }

    // Also triggers when playback leaves every break: the current ad is ended and
    // startAdBreak(null) clears the index.
    if (newAdBreak != currentAdBreak) {
      if (active) {
        endCurrentAd()
      }
      startAdBreak(newAdBreak)
    }

    // Each position update also polls the system volume and posts a volume update only when the
    // value has changed.
    val volume = getMasterVolume()
    if (volume != systemVolume) {
      systemVolume = volume
      UtilsPhone.runIfOnMainThread(VolumeUpdateHandler(this))
    }
  }

  /**
   * Detaches from both players and drops the podcast manager. Later lifecycle calls then reach no
   * manager and no player.
   */
  internal fun cleanup() {
    adPlayer?.removeListener(this)
    adPlayer = null
    extendedAdPlayer?.removeListener(this)
    extendedAdPlayer = null
    this.podcastManager = null
  }

  /**
   * Finishes the current ad. DidFinishPlaying is sent only if the ad had started, Completed is
   * always sent, and then the podcast manager is told that the break ended.
   */
  internal fun endCurrentAd() {
    if (currentAdIndex != -1) {
      checkNow()
      continuousPlay?.stopRecordingContinuousPlay()
      checkNow()
      stopMonitoring()
      continuousPlay = null

      if (adStartedPlaying[currentAdIndex]) {
        updateAdState(AdEvent.Type.State.DidFinishPlaying)
      }
      updateAdState(AdEvent.Type.State.Completed)
      podcastManager?.apply {
        onAdBreakEnded()
      }
      // The index is cleared last, because updateAdState above needs the current index to find the
      // ad.
      currentAdIndex = -1
    }
  }

  /**
   * While an ad is current and not Completed, the player time is reported as the ad playhead and
   * the content position is left out. Player details come from the ad player when an ad is current
   * and from the content player otherwise.
   */
  internal fun getCurrentMacroContext(): MacroContext {
    val passedTime: Double? = adPlayer?.currentTime
    var currentContentPosition: Double? = adPlayer?.currentTime
    var adPlayhead: Double? = null
    if (currentAdIndex != -1 && adStateList[currentAdIndex] != AdEvent.Type.State.Completed) {
      adPlayhead = adPlayer?.currentTime
      currentContentPosition = null
    }
    val mediaURL: String? = if (currentAdIndex != -1) adsList[currentAdIndex].mediaUrlString else null
    val adServingID: String? = if (currentAdIndex != -1) adsList[currentAdIndex].inlineAd?.inLine?.adServingId else null
    val playerCapabilities = if (currentAdIndex != -1) adPlayer?.playerCapabilities else AdSDK.integratorContext?.contentPlayer?.playerCapabilities
    val playerState = if (currentAdIndex != -1) adPlayer?.playerState else AdSDK.integratorContext?.contentPlayer?.playerState
    val adType = if (currentAdIndex != -1) adsList[currentAdIndex].apparentAdType() else AdSDK.integratorContext?.adType
    val clientUserAgent = UserAgentProvider.getClientUA(adPlayer)
    val currentAdMacroContext = MacroContext(
        passedTime = passedTime,
        adCount = adCount, clientUA = clientUserAgent,
        adType = adType,
        serverSide = ServerSide.SERVER_ON_BEHALF_OF_A_CLIENT,
        playerCapabilities = playerCapabilities,
        playerState = playerState,
        currentContentPosition = currentContentPosition,
        currentAdMediaURL = mediaURL,
        currentAdServingID = adServingID,
        adPlayhead = adPlayhead
    )
    // The stored macroContext is deep-copied so that merging in the per-ad values does not change
    // it. An empty context is used when none is set.
    var updatedMacroContext = Utils.deepCopy(macroContext)
    if (updatedMacroContext == null) updatedMacroContext = MacroContext()
    updatedMacroContext.updateContext(macroContext = currentAdMacroContext)
    return updatedMacroContext
  }

  /**
   * Rebuilds all per-ad state from the given ads. The firingEnabled argument applies to every ad.
   */
  internal fun setup(ads: List<Ad>, firingEnabled: Boolean = true) {
    adBreaks.clear()
    ads.forEach { ad ->
      adBreaks.add(PodcastAdData(AdDataImpl(ad.id, ad, emptyList(), true)))
    }
    if (adBreaks.size > 1) {
      // Breaks are ordered by ValueComparator before adsList is built, so every index refers to
      // the sorted order.
      adBreaks.sortWith(ValueComparator())
    }

    adsList.clear()
    adBreaks.forEach {
      adsList.add(it.adData)
    }

    durationsById.clear()
    adBreaks.forEach {
      durationsById[it.adData.id ?: ""] = it.position.value ?: -1.0
    }

    adStateList.clear()
    adStartedPlaying.clear()
    this.firingEnabled.clear()
    adDurationList.clear()

    // One entry per break is added to each list, so all lists end up the same size as adBreaks.
    adBreaks.forEach {
      adStateList.add(AdEvent.Type.State.Initialized)
      adStartedPlaying.add(false)
      this.firingEnabled.add(firingEnabled)
      adDurationList.add(it.adData.duration)
    }

    systemVolume = getMasterVolume()
    isMute = (adPlayer?.volume == 0f || systemVolume == 0)
    impressionsAndTrackingsReporting.cleanup()
    positionTracker.cleanup()

    adCount = adsList.size
    // No ad is current until updateAdBreakIfNeeded finds a break for a position.
    currentAdIndex = -1
  }

  // Sets the state of the current ad (if any) and notifies the listeners
  fun updateAdState(state: AdEvent.Type.State) {
    // Does nothing when no ad is current or the index is out of range.
    if (currentAdIndex >= 0 && currentAdIndex <= adsList.size - 1) {
      adStateList[currentAdIndex] = state
      // Keeps adStartedPlaying in step, so endCurrentAd and skipAd treat this ad as started.
      if (state == AdEvent.Type.State.DidStartPlaying) {
        adStartedPlaying[currentAdIndex] = true
      }
      notifyEvent(AdEventImpl(state, adsList[currentAdIndex]))
    }
  }

  /**
   * Track-end seeks are ignored by this manager.
   */
  override fun onSeekToTrackEnd(index: Int) {}
}
