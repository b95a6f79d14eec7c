/*
 * Runs a tap-tap ad interaction on the phone through TapTapAlgorithm and mirrors each lifecycle
 * command to a paired watch over the Wearable message API. Each of start, pause, resume and stop
 * registers or removes the watch message listener, sends a matching path message to the watch from
 * a GlobalScope coroutine, and then drives the local algorithm. A detection or error can come from
 * an algorithm callback or from a watch message. Either way it passes through notifyDetected or
 * notifyError, which report to the ActiveAdListener and tracking events and then reset state.
 */
package com.obleno.interactivead.taptap

import com.ad.core.AdSDK
import com.ad.core.utils.common.ParcelableUtils
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.listener.DetectionListener
import com.obleno.interactivead.data.DetectionEventType
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.detection.taptap.TapTapAlgorithm
import com.obleno.interactivead.detector.BaseDetector
import com.obleno.interactivead.manager.ActiveAdListener
import com.obleno.interactivead.helper.messages.WearableMessageTapTapFromWatch
import com.obleno.interactivead.helper.messages.WearableMessageTapTapToWatch
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.TapTapParams
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TapTapDetector(override val methodTypeData: MethodTypeData) : BaseDetector(),
  DetectionListener {

  override var initialInactivityTime: Double? = null
  override fun getInitialInactivityTime(): Double? {
    return initialInactivityTime
  }

  override fun setInitialInactivityTime(initialInactivityTime: Double?) {
    this.initialInactivityTime = initialInactivityTime
  }

  override var defaultExtendableTime: Double = 10.0

  private val algorithm = TapTapAlgorithm(AdSDK.applicationContext)
  private val detectorName = "TapTapDetector"

  init {
    // Converts the millisecond param to seconds, and stays null when params are not
    // DetectorParams.
    initialInactivityTime =
      (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()
    // The algorithm holds this detector only through a WeakReference, so it does not keep the
    // detector alive.
    algorithm.setListener(WeakReference(this))
  }

  /**
   * Removes the watch listener before base cleanup so no watch message reaches a cleaned-up
   * detector.
   */
  override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
    AdSDK.applicationContext?.let {
      Wearable.getMessageClient(it)
        .removeListener(watchMessageListener)
    }
    this.cleanUp()
  }

  override fun onDetected(detectorAlgorithm: DetectorAlgorithm, params: List<String>?) {

    notifyDetected(pairNameValue = null)
  }

  /**
   * Errors that are not Strings are dropped without any report.
   */
  override fun onError(detectorAlgorithm: DetectorAlgorithm, error: Any) {
    (error as? String)?.let {
      notifyError(
        message = it,
        pairNameValue = null
      )
    }
  }

  override fun onPause(detectorAlgorithm: DetectorAlgorithm) {
    (listener?.get() as ActiveAdListener?)?.logDidPause()
  }

  override fun onResume(detectorAlgorithm: DetectorAlgorithm) {
    (listener?.get() as ActiveAdListener?)?.logDidResume()
  }

  override fun onStart(detectorAlgorithm: DetectorAlgorithm) {
    (listener?.get() as ActiveAdListener?)?.logDidStart()
  }

  override fun onStop(detectorAlgorithm: DetectorAlgorithm) {
    (listener?.get() as ActiveAdListener?)?.logDidStop()
  }

  override fun pause() {
    AdSDK.applicationContext?.let {
      Wearable.getMessageClient(it)
        .removeListener(watchMessageListener)

    }
    // The send runs asynchronously and is skipped when watchMessageSender is null, so the local
    // algorithm pauses without waiting for the watch.
    GlobalScope.launch {
      watchMessageSender?.sendMessage(
        "/pause-detector",
        null,
        WearableMessageTapTapToWatch(detectorName)
      )
    }
    algorithm.pause()
  }

  /**
   * The listener is added before the resume message goes out, so replies from the watch can be
   * received.
   */
  override fun resume() {
    AdSDK.applicationContext?.let {
      Wearable.getMessageClient(it)
        .addListener(watchMessageListener)

    }

    GlobalScope.launch {
      watchMessageSender?.sendMessage(
        "/resume-detector",
        null,
        WearableMessageTapTapToWatch(detectorName)
      )

    }
    algorithm.resume()
  }

  /**
   * Same order as resume: listen first, tell the watch, then start local detection.
   */
  override fun start() {
    AdSDK.applicationContext?.let {
      Wearable.getMessageClient(it)
        .addListener(watchMessageListener)

    }

    GlobalScope.launch {
      watchMessageSender?.sendMessage(
        "/start-detector",
        null,
        WearableMessageTapTapToWatch(detectorName)
      )
    }
    algorithm.start()
  }

  override fun stop() {
    AdSDK.applicationContext?.let {
      Wearable.getMessageClient(it)
        .removeListener(watchMessageListener)

    }

    GlobalScope.launch {
      watchMessageSender?.sendMessage(
        "/stop-detector",
        null,
        WearableMessageTapTapToWatch(detectorName)
      )
    }
    algorithm.stop()
  }

  private fun notifyDetected(pairNameValue: Pair<String, String>?) {

    // Vibrates unless params are TapTapParams with vibrate explicitly false; non-TapTap params or
    // a null flag still vibrate.
    if ((methodTypeData.params as? TapTapParams)?.vibrate != false) {
      vibrateOnce()
    }

    (listener?.get() as ActiveAdListener?)?.didDetect(this, ACTION_ID)

    // Elapsed seconds are scaled to milliseconds and truncated, e.g. 2.3456 s becomes "2345".
    val params = mutableMapOf(
      Pair(
        DETECTION_TIME_OFFSET_IN_MILLIS,
        (startTimeLogic.getElapsedTime() * 1000).toLong().toString()
      )
    )

    // Watch-originated detections add their marker pair alongside the time offset.
    pairNameValue?.let { pair ->
      params.put(pair.first, pair.second)
    }

    listener?.get()?.detectionTrackingEvents(
      this,
      DetectionEventType.DETECTED,
      params
    )

    // Stopping after a detection halts the local algorithm, removes the watch listener and tells
    // the watch to stop, before state is reset.
    stop()
    resetState()
  }

  private fun notifyError(message: String, pairNameValue: Pair<String, String>?) {

    // Phone-side errors carry no pair, so their tracking event gets a null params map.
    val params = pairNameValue?.let {
      mutableMapOf(
        it
      )
    }

    (listener?.get() as ActiveAdListener?)?.didFail(this, Error(message))

    listener?.get()?.detectionTrackingEvents(
      this,
      DetectionEventType.ERROR,
      params
    )
    resetState()
  }

  private fun handleWatchMessage(messageEvent: MessageEvent) {
    val messageFromWatch =
      ParcelableUtils.unmarshall(
        messageEvent.data,
        WearableMessageTapTapFromWatch.CREATOR
      ) as WearableMessageTapTapFromWatch
    // Messages for another detector name and paths other than the two below are ignored.
    if (messageFromWatch.detectorName == detectorName) {
      when (messageEvent.path) {
        "/did-detect" -> {
          notifyDetected(Pair("aw_0_awz.wsdk", "1"))
        }
        "/on-error" -> {
          notifyError(
            messageFromWatch.errorMessage ?: "Unknown Error",
            Pair("aw_0_awz.wsdk", "1")
          )
        }
      }
    }
  }

  /**
   * Kept in one field so the same instance is added and removed on each lifecycle call.
   */
  internal var watchMessageListener =
    MessageClient.OnMessageReceivedListener { messageEvent ->
      handleWatchMessage(messageEvent)
    }

  companion object {
    /**
     * Passed to didDetect as the action identifier.
     */
    const val ACTION_ID = 0
    const val DETECTION_TIME_OFFSET_IN_MILLIS = "tapTapTimeOffset"
  }
}
