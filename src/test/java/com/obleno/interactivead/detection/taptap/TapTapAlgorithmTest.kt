package com.obleno.interactivead.detection.taptap

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.obleno.interactivead.detection.DetectorAlgorithm
import com.obleno.interactivead.listener.DetectionListener
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The tap-tap detection on given accelerometer readings (m/s², timestamps in ms). */
@RunWith(RobolectricTestRunner::class)
class TapTapAlgorithmTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val heard = mutableListOf<String>()
    private val listener = object : DetectionListener {
        override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) { heard += "cleanup" }
        override fun onDetected(detectorAlgorithm: DetectorAlgorithm, params: List<String>?) { heard += "detected" }
        override fun onError(detectorAlgorithm: DetectorAlgorithm, error: Any) { heard += "error:$error" }
        override fun onPause(detectorAlgorithm: DetectorAlgorithm) { heard += "pause" }
        override fun onResume(detectorAlgorithm: DetectorAlgorithm) { heard += "resume" }
        override fun onStart(detectorAlgorithm: DetectorAlgorithm) { heard += "start" }
        override fun onStop(detectorAlgorithm: DetectorAlgorithm) { heard += "stop" }
    }

    private fun startedAlgorithm(): TapTapAlgorithm {
        shadowOf(sensorManager).addSensor(accelerometer)
        return TapTapAlgorithm(context).apply {
            setListener(WeakReference(listener))
            start()
        }
    }

    /** Readings of (z acceleration, time in ms); x and y stay still. */
    private fun feed(vararg readings: Pair<Float, Long>) = readings.forEach { (z, millis) ->
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(floatArrayOf(0f, 0f, z))
                .setTimestamp(millis * 1_000_000L)
                .build()
        )
    }

    @Test
    fun twoTapsInQuickSuccessionAreDetected() {
        val algorithm = startedAlgorithm()
        // at rest, a tap held over two readings, rest, a second tap
        feed(9.8f to 0L, 16f to 100L, 15f to 110L, 9.8f to 130L, 3f to 400L, 9.8f to 420L)
        algorithm.stop()
        assertEquals(listOf("start", "detected", "stop", "cleanup"), heard)
        assertEquals(false, shadowOf(sensorManager).hasListener(algorithm))
    }

    @Test
    fun tapsTooFarApartTooCloseOrAcrossAPauseAreNotDetected() {
        val algorithm = startedAlgorithm()
        feed(16f to 0L, 9.8f to 10L, 16f to 1000L, 9.8f to 1010L)
        // a bounce within the same tap
        feed(9.8f to 2000L, 16f to 2020L, 9.8f to 2030L, 16f to 2050L, 9.8f to 2060L)
        feed(16f to 3000L, 9.8f to 3010L)
        algorithm.pause()
        feed(16f to 3200L, 9.8f to 3210L)
        algorithm.resume()
        feed(16f to 3300L, 9.8f to 3310L)
        assertEquals(listOf("start", "pause", "resume"), heard)
        // the second tap after the pause pairs with the first
        feed(16f to 3500L)
        assertEquals(listOf("start", "pause", "resume", "detected"), heard)
    }

    @Test
    fun withoutAnAccelerometerItFailsAndDoesNotStart() {
        TapTapAlgorithm(context).apply {
            setListener(WeakReference(listener))
            start()
            stop()
        }
        assertEquals(listOf("error:No accelerometer"), heard)
    }
}
