package com.obleno.interactivead.taptap

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.Parcel
import android.os.Vibrator
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.google.android.gms.wearable.MessageEvent
import com.obleno.interactivead.data.DetectionEventType
import com.obleno.interactivead.detector.DetectionTracker
import com.obleno.interactivead.detector.Detector
import com.obleno.interactivead.detector.DetectorRegistry
import com.obleno.interactivead.helper.messages.WearableMessageTapTapFromWatch
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.TapTapParams
import com.obleno.interactivead.manager.ActiveAdListener
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The tap-tap detector of an interactive ad on given accelerometer readings (m/s², times in ms). */
@RunWith(RobolectricTestRunner::class)
class TapTapDetectorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val heard = mutableListOf<String>()
    private val tracker = object : ActiveAdListener() {
        override fun didDetect(detector: Detector, actionId: Int) { heard += "didDetect:$actionId" }
        override fun didFail(detector: Detector, error: Error) { heard += "didFail:${error.message}" }
        override fun didFinish(detector: Detector) { heard += "didFinish" }
        override fun logDidStart() { heard += "start" }
        override fun logDidStop() { heard += "stop" }
        override fun logDidPause() { heard += "pause" }
        override fun logDidResume() { heard += "resume" }
        override fun detectionTrackingEvents(detector: Detector, type: DetectionEventType, params: Map<String, String>?) {
            heard += "$type:${params?.keys?.sorted()}"
        }
    }

    @Before
    fun start() = AdSDK.initialize(context)

    @After
    fun end() {
        DetectorRegistry.cleanup()
        AdSDK.cleanup()
    }

    /** A detector for a playing ad, its wearable lookup done. */
    private fun playingDetector(withAccelerometer: Boolean = true, vibrate: Boolean = true): TapTapDetector {
        if (withAccelerometer) shadowOf(sensorManager).addSensor(accelerometer)
        val detector = TapTapDetector(MethodTypeData(TapTapParams(extendableTimeInMillis = 0, vibrate = vibrate)))
        detector.listener = WeakReference<DetectionTracker>(tracker)
        shadowOf(Looper.getMainLooper()).idle()
        detector.adBaseManagerStateChanged(AdEvent.Type.State.DidStartPlaying)
        return detector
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

    private val vibrations: Boolean
        get() = shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating

    @Test
    fun twoTapsInQuickSuccessionAreDetectedOnce() {
        val detector = playingDetector()
        assertSame(detector, DetectorRegistry.currentTapTapDetector)
        // at rest, a tap held over two readings, rest, a second tap, then a third
        feed(9.8f to 0L, 16f to 100L, 15f to 110L, 9.8f to 130L, 3f to 400L, 9.8f to 420L, 16f to 700L)
        assertEquals(
            listOf("start", "didDetect:0", "DETECTED:[tapTapTimeOffset]", "stop", "didFinish"),
            heard
        )
        assertTrue(vibrations)
        assertNull(DetectorRegistry.currentTapTapDetector)
    }

    @Test
    fun tapsTooFarApartTooCloseOrAcrossAPauseAreNotDetected() {
        val detector = playingDetector(vibrate = false)
        feed(16f to 0L, 9.8f to 10L, 16f to 1000L, 9.8f to 1010L)
        // a bounce within the same tap
        feed(9.8f to 2000L, 16f to 2020L, 9.8f to 2030L, 16f to 2050L, 9.8f to 2060L)
        feed(16f to 3000L, 9.8f to 3010L)
        detector.adBaseManagerStateChanged(AdEvent.Type.State.DidPausePlaying)
        feed(16f to 3200L, 9.8f to 3210L)
        detector.adBaseManagerStateChanged(AdEvent.Type.State.DidResumePlaying)
        feed(16f to 3300L, 9.8f to 3310L)
        assertEquals(listOf("start", "pause", "resume"), heard)
        // the second tap after the pause pairs with the first; no vibration when the ad says so
        feed(16f to 3500L)
        assertEquals("didDetect:0", heard[3])
        assertFalse(vibrations)
    }

    @Test
    fun withoutAnAccelerometerItFails() {
        playingDetector(withAccelerometer = false)
        assertEquals(listOf("didFail:No accelerometer", "ERROR:null"), heard)
    }

    @Test
    fun theWatchReportsOnlyForThisDetectorAndMarksItsDetection() {
        val detector = playingDetector()
        fun fromWatch(path: String, message: WearableMessageTapTapFromWatch) {
            val parcel = Parcel.obtain()
            message.writeToParcel(parcel, 0)
            val bytes = parcel.marshall()
            parcel.recycle()
            detector.watchMessageListener.onMessageReceived(object : MessageEvent {
                override fun getPath() = path
                override fun getData() = bytes
            })
        }
        fromWatch("/did-detect", WearableMessageTapTapFromWatch("ShakeDetector"))
        fromWatch("/on-error", WearableMessageTapTapFromWatch("TapTapDetector", "watch failed"))
        fromWatch("/did-detect", WearableMessageTapTapFromWatch("TapTapDetector"))
        assertEquals(
            listOf(
                "start", "didFail:watch failed", "ERROR:[aw_0_awz.wsdk]", "stop", "didFinish",
                "didDetect:0", "DETECTED:[aw_0_awz.wsdk, tapTapTimeOffset]"
            ),
            heard
        )
    }
}
