package com.obleno.interactivead.journey

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.ad.core.AdSDK
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.data.DetectionEventType
import com.obleno.interactivead.detector.BaseDetector
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.manager.ActiveAdListener

/**
 * Detects the user answering through a notification: while detecting, a notification named
 * after the app is shown, and tapping it is the answer.
 */
class InAppNotificationDetector(override val methodTypeData: MethodTypeData) : BaseDetector() {

    override var defaultExtendableTime: Double = 10.0

    private var receiver: BroadcastReceiver? = null

    init {
        initialInactivityTime =
            (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()
    }

    override fun getInitialInactivityTime(): Double? = initialInactivityTime

    override fun setInitialInactivityTime(initialInactivityTime: Double?) {
        this.initialInactivityTime = initialInactivityTime
    }

    override fun start() {
        val context = AdSDK.applicationContext ?: run {
            notifyError("No application context")
            return
        }
        val answerReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                notifyDetected()
            }
        }
        receiver = answerReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(answerReceiver, IntentFilter(ACTION_ANSWER), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(answerReceiver, IntentFilter(ACTION_ANSWER))
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, AdSDK.applicationName, NotificationManager.IMPORTANCE_HIGH)
        )
        val answer = PendingIntent.getBroadcast(
            context, 0, Intent(ACTION_ANSWER).setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        notificationManager.notify(
            NOTIFICATION_ID,
            Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(AdSDK.applicationName)
                .setContentIntent(answer)
                .setAutoCancel(true)
                .build()
        )
        (listener?.get() as ActiveAdListener?)?.logDidStart()
    }

    override fun stop() {
        AdSDK.applicationContext?.let { context ->
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
            receiver?.let { context.unregisterReceiver(it) }
        }
        receiver = null
        (listener?.get() as ActiveAdListener?)?.logDidStop()
    }

    /** The notification stays up while the ad is paused. */
    override fun pause() {
        (listener?.get() as ActiveAdListener?)?.logDidPause()
    }

    override fun resume() {
        (listener?.get() as ActiveAdListener?)?.logDidResume()
    }

    private fun notifyDetected() {
        (listener?.get() as ActiveAdListener?)?.didDetect(this, ACTION_ID)
        listener?.get()?.detectionTrackingEvents(
            this,
            DetectionEventType.DETECTED,
            mapOf(DETECTION_TIME_OFFSET_IN_MILLIS to (startTimeLogic.getElapsedTime() * 1000).toLong().toString())
        )
        stop()
        resetState()
    }

    private fun notifyError(message: String) {
        (listener?.get() as ActiveAdListener?)?.didFail(this, Error(message))
        listener?.get()?.detectionTrackingEvents(this, DetectionEventType.ERROR, null)
        resetState()
    }

    companion object {
        const val ACTION_ID = 0
        const val DETECTION_TIME_OFFSET_IN_MILLIS = "notificationTimeOffset"
        private const val ACTION_ANSWER = "com.obleno.interactivead.journey.ANSWER"
        private const val CHANNEL_ID = "obleno_interactive_ad"
        private const val NOTIFICATION_ID = 0x0b1e
    }
}
