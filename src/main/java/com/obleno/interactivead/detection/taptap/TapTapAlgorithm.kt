package com.obleno.interactivead.detection.taptap

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.listener.DetectionListener
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Detects two taps on the device from the accelerometer: a tap is a jolt of the acceleration away
 * from gravity by more than TAP_THRESHOLD; two taps at least MIN_TAP_GAP_NANOS and at most
 * MAX_TAP_GAP_NANOS apart make a detection.
 */
class TapTapAlgorithm(context: Context?) : DetectorAlgorithm, SensorEventListener {

    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var listener: WeakReference<DetectionListener>? = null
    private var running = false
    private var paused = false
    private var lastTapNanos: Long? = null
    private var inJolt = false

    override fun setListener(listener: WeakReference<DetectionListener>) {
        this.listener = listener
    }

    override fun start() {
        if (running) return
        if (!register()) {
            listener?.get()?.onError(this, "No accelerometer")
            return
        }
        running = true
        paused = false
        lastTapNanos = null
        listener?.get()?.onStart(this)
    }

    override fun stop() {
        if (!running) return
        sensorManager?.unregisterListener(this)
        running = false
        listener?.get()?.onStop(this)
        listener?.get()?.onCleanup(this)
    }

    override fun pause() {
        if (!running || paused) return
        sensorManager?.unregisterListener(this)
        paused = true
        listener?.get()?.onPause(this)
    }

    override fun resume() {
        if (!running || !paused) return
        register()
        paused = false
        // A tap before the pause does not pair with one after it
        lastTapNanos = null
        listener?.get()?.onResume(this)
    }

    private fun register(): Boolean {
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!running || paused || event.sensor?.type != Sensor.TYPE_ACCELEROMETER) return
        val (x, y, z) = event.values
        val jolt = abs(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH)
        // One tap is one rise above the threshold, however many readings it lasts
        if (jolt < TAP_THRESHOLD) {
            inJolt = false
            return
        }
        if (inJolt) return
        inJolt = true
        val previous = lastTapNanos
        val gap = previous?.let { event.timestamp - it }
        if (gap != null && gap in MIN_TAP_GAP_NANOS..MAX_TAP_GAP_NANOS) {
            lastTapNanos = null
            listener?.get()?.onDetected(this, null)
        } else {
            lastTapNanos = event.timestamp
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        /** m/s² away from gravity. */
        const val TAP_THRESHOLD = 3.0f
        const val MIN_TAP_GAP_NANOS = 80_000_000L
        const val MAX_TAP_GAP_NANOS = 600_000_000L
    }
}
