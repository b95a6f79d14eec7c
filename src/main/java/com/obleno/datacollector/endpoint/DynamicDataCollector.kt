/*
 * Samples accelerometer and gyroscope readings in timed windows and posts each window's readings
 * as one batch. startCollecting creates a single-thread scheduled executor and repeats a cycle
 * every cycleInterval seconds. Each cycle opens a window through startTimedCollection, which
 * registers the sensor listeners and schedules a stop collectDuration seconds later. The stop
 * unregisters the listeners and sends the readings: sendData copies and clears the shared lists
 * under the object lock, then launches a coroutine that builds headers and body through
 * HeadersAndBodyBuilder and POSTs them to baseURL plus "dynamic". cleanup cancels both scheduled
 * tasks, ends any open window and shuts the executor down.
 */
package com.obleno.datacollector.endpoint

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.ad.core.AdvertisementSettings
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDynamic
import com.obleno.datacollector.internal.model.DynamicModel
import com.obleno.datacollector.internal.model.SensorDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DynamicDataCollector(
    val baseURL: String,
    val zcConfigDynamic: ConfigDynamic,
    context: Context?,
    val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * Replaced by startCollecting and nulled by cleanup; while it is null, the safe calls skip
     * scheduling, so no cycle or stop task runs.
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    private var cycleFuture: ScheduledFuture<*>? = null
    /**
     * Pending end-of-window task, replaced at each cycle so that only the latest window's stop is
     * waiting.
     */
    private var stopFuture: ScheduledFuture<*>? = null

    internal var isActivelyCollecting = false
        private set
    /**
     * Start time of the open window, sent as the batch epoch; reset to null on stop so that a
     * repeated stop sends nothing.
     */
    private var collectorStartEpoch: Long? = null

    internal val dynamicModelJsonAdapter: JsonAdapter<DynamicModel> by lazy {
        Moshi.Builder().build().adapter(DynamicModel::class.java)
    }

    // Sensors
    private val sensorManager: SensorManager? = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    /**
     * Null when there is no context, no sensor service or no such sensor on the device;
     * registerListener then gets a null sensor.
     */
    private val accelerometer: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val gyroscope: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    /**
     * Shared buffers; every copy and clear of them in this class happens inside
     * synchronized(this).
     */
    internal val accDataList = arrayListOf<SensorDataModel>()
    internal val gyroDataList = arrayListOf<SensorDataModel>()

    private val accelerometerListener = AccelerometerListener(this)
    private val gyroscopeListener = GyroscopeListener(this)

    /**
     * Nothing is scheduled when the feature is disabled or both frequencies are zero. The first
     * run is immediate, then repeats every cycleInterval seconds, for example 30 becomes 30000 ms.
     */
    private fun scheduleSensorCycle() {
        if (!zcConfigDynamic.enabled || (zcConfigDynamic.accelerometer.frequency == 0 && zcConfigDynamic.gyroscope.frequency == 0)) {
            return
        }
        cycleFuture?.cancel(false)
        cycleFuture = executor?.scheduleAtFixedRate(
            { startTimedCollection() },
            0, (zcConfigDynamic.cycleInterval * 1000).toLong(), TimeUnit.MILLISECONDS
        )
    }

    /**
     * If a window is still open, the flag is already true, so the listeners are not registered
     * again, but the start epoch is overwritten and the stop is rescheduled, which extends that
     * window.
     */
    fun startTimedCollection() {
        synchronized(this) {
            collectorStartEpoch = Utils.currentTimeMillis
            setActivelyCollecting(true)
        }
        stopFuture?.cancel(false)
        // The stop fires collectDuration seconds later, for example 5 becomes 5000 ms, and it
        // takes the same lock as the start.
        stopFuture = executor?.schedule(
            {
                synchronized(this) {
                    setActivelyCollecting(false)
                }
            },
            (zcConfigDynamic.collectDuration * 1000).toLong(),
            TimeUnit.MILLISECONDS
        )
    }

    /**
     * Runs the builder on coroutineDispatcher and returns its success flag, headers map and body
     * bytes unchanged.
     */
    internal suspend fun constructHeadersAndBodyTask(
        advertisingId: String,
        limitedAdTracking: Boolean,
        epoch: Long,
        accelerometerData: List<SensorDataModel>,
        gyroscopeData: List<SensorDataModel>
    ): Triple<Boolean, Map<String, String>, ByteArray> =
        withContext(coroutineDispatcher) {
            HeadersAndBodyBuilder(
                advertisingId,
                limitedAdTracking,
                epoch,
                accelerometerData,
                gyroscopeData,
                this@DynamicDataCollector
            ).build()
        }

    internal fun makeDynamicCall(
        epoch: Long,
        accelerometerData: List<SensorDataModel>,
        gyroscopeData: List<SensorDataModel>
    ) {
        // A fresh scope for each call, with a supervisor job and a handler that ignores
        // exceptions, so a failed send never reaches the caller or the executor thread.
        CoroutineScope(
            SupervisorJob() +
                coroutineDispatcher +
                CoroutineExceptionHandler { _, _ -> }
        ).launch {
            makeDynamicCallSuspendable(epoch, accelerometerData, gyroscopeData)
        }
    }

    private suspend fun makeDynamicCallSuspendable(
        epoch: Long,
        accelerometerData: List<SensorDataModel>,
        gyroscopeData: List<SensorDataModel>
    ) {
        if (baseURL.isBlank()) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "dynamic")
            return
        }

        if (!zcConfigDynamic.enabled) {
            return
        }

        DataCollectorManager.analyticsLogStart("dynamic")

        // Adds a trailing slash only when it is missing, so "base" and "base/" both lead to
        // "base/dynamic".
        val fullBaseURLString = if (baseURL.isNotEmpty() && baseURL.last() != '/') "$baseURL/" else baseURL
        val advertisingIdInfo = AdvertisementSettings.getCachedAdvertisingSuspendable()
        val (success, headersMap, body) = constructHeadersAndBodyTask(
            advertisingIdInfo.id,
            advertisingIdInfo.isLimitedAdTracking,
            epoch,
            accelerometerData,
            gyroscopeData
        )

        if (!success) {
            DataCollectorManager.analyticsLogError(
                SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION,
                "dynamic"
            )
            return
        }

        val request = URLDataTask(
            "${fullBaseURLString}dynamic",
            Utils.HttpMethodEnum.POST,
            headersMap,
            body,
            60 * 1000
        )

        val result = request.executeSuspendingCall(coroutineDispatcher)

        if (result is ResultIO.Success) {
            DataCollectorManager.analyticsLogFinish("dynamic")
        } else {
            // A failure that is not an SDKError is logged with a null error code.
            val sdkError = result.failure as? SDKError
            DataCollectorManager.analyticsLogError(
                sdkError?.sdkErrorCode,
                "dynamic"
            )
        }
    }

    // Method to send dynamic data
    internal fun sendData(epoch: Long) {
        val accSnapshot: List<SensorDataModel>
        val gyroSnapshot: List<SensorDataModel>

        // Copying and clearing in one locked step means that readings stored after the copy go
        // into the next batch rather than being lost or sent twice.
        synchronized(this) {
            accSnapshot = accDataList.toList()
            gyroSnapshot = gyroDataList.toList()

            accDataList.clear()
            gyroDataList.clear()
        }

        // No request is made when both snapshots are empty.
        if (accSnapshot.isNotEmpty() || gyroSnapshot.isNotEmpty()) {
            makeDynamicCall(
                epoch,
                accSnapshot,
                gyroSnapshot
            )
        }
    }

    fun startCollecting() {
        // Under the executor's default policy, shutdown cancels the old periodic cycle, so
        // repeated calls don't leave two cycles running.
        executor?.shutdown()
        executor = ScheduledThreadPoolExecutor(1)
        scheduleSensorCycle()
    }

    /**
     * Callers hold the object lock. The call does nothing when the state is unchanged, so repeated
     * starts or stops have no effect.
     */
    private fun setActivelyCollecting(isCollecting: Boolean) {
        if (isCollecting == isActivelyCollecting) {
            return
        } else {
            isActivelyCollecting = isCollecting
        }

        if (isActivelyCollecting) {
            if (!zcConfigDynamic.enabled) {
                isActivelyCollecting = false
                return
            }

            // Registration
            if (zcConfigDynamic.accelerometer.frequency != 0) {
                // The sampling period in microseconds is one second divided by the frequency, for
                // example 50 gives 1000000 / 50 = 20000 µs.
                sensorManager?.registerListener(
                    accelerometerListener,
                    accelerometer,
                    SENSOR_DELAY_MICROS / zcConfigDynamic.accelerometer.frequency
                    )
            }

            if (zcConfigDynamic.gyroscope.frequency != 0) {
                sensorManager?.registerListener(
                    gyroscopeListener,
                    gyroscope,
                    SENSOR_DELAY_MICROS / zcConfigDynamic.gyroscope.frequency
                    )
            }
        } else {
            // Unregister
            sensorManager?.unregisterListener(accelerometerListener)
            sensorManager?.unregisterListener(gyroscopeListener)

            // Send data
            collectorStartEpoch?.let {
                // sendData takes the same lock again, which the JVM allows because monitors are
                // reentrant.
                sendData(it)
            }
            collectorStartEpoch = null

            // Cleanup
            synchronized(this) {
                // Drops anything stored between sendData's copy and this point, so the next window
                // starts empty.
                accDataList.clear()
                gyroDataList.clear()
            }
        }
    }

    fun cleanup() {
        // The futures are cancelled before the window is stopped, so a pending stop or cycle
        // cannot start a new window afterwards.
        cycleFuture?.cancel(false)
        cycleFuture = null
        stopFuture?.cancel(false)
        stopFuture = null

        synchronized(this) {
            setActivelyCollecting(false)
        }

        executor?.shutdown()
        executor = null
    }

    companion object {
        private const val SENSOR_DELAY_MICROS: Int = 1000 * 1000 // US => 1000 ms => 1 s
    }
}
