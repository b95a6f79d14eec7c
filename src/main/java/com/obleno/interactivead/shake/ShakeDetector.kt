package com.obleno.interactivead.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.ad.core.AdSDK
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.data.DetectionEventType
import com.obleno.interactivead.detector.BaseDetector
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.manager.ActiveAdListener
import kotlin.math.sqrt

/**
 * Detects the device being shaken: SHAKES_TO_DETECT readings of at least SHAKE_G_FORCE within
 * SHAKE_WINDOW_NANOS.
 */
class ShakeDetector(override val methodTypeData: MethodTypeData) : BaseDetector(), SensorEventListener {

    override var defaultExtendableTime: Double = 10.0

    private val sensorManager = AdSDK.applicationContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val shakeTimestamps = ArrayDeque<Long>()

    init {
        initialInactivityTime =
            (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()
    }

    override fun getInitialInactivityTime(): Double? = initialInactivityTime

    override fun setInitialInactivityTime(initialInactivityTime: Double?) {
        this.initialInactivityTime = initialInactivityTime
    }

    override fun start() {
        if (!listen()) {
            notifyError("No accelerometer")
            return
        }
        (listener?.get() as ActiveAdListener?)?.logDidStart()
    }

    override fun stop() {
        sensorManager?.unregisterListener(this)
        shakeTimestamps.clear()
        (listener?.get() as ActiveAdListener?)?.logDidStop()
    }

    override fun pause() {
        sensorManager?.unregisterListener(this)
        shakeTimestamps.clear()
        (listener?.get() as ActiveAdListener?)?.logDidPause()
    }

    override fun resume() {
        listen()
        (listener?.get() as ActiveAdListener?)?.logDidResume()
    }

    private fun listen(): Boolean {
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        if (sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH < SHAKE_G_FORCE) return
        shakeTimestamps.addLast(event.timestamp)
        while (event.timestamp - shakeTimestamps.first() > SHAKE_WINDOW_NANOS) shakeTimestamps.removeFirst()
        if (shakeTimestamps.size >= SHAKES_TO_DETECT) {
            shakeTimestamps.clear()
            notifyDetected()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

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
        const val DETECTION_TIME_OFFSET_IN_MILLIS = "shakeTimeOffset"
        const val SHAKE_G_FORCE = 2.0f
        const val SHAKES_TO_DETECT = 3
        const val SHAKE_WINDOW_NANOS = 1_500_000_000L
    }
}
