package com.obleno.datacollector.endpoint

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.AdData
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigPolling
import com.obleno.datacollector.internal.model.ActivityData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Posts the device state to "<baseURL>polling" while it is active: every adBreakInterval seconds
 * while an ad of its manager plays, every uploadInterval seconds otherwise.
 */
class PollingClient(
    internal val baseURL: String,
    @JvmField val config: ConfigPolling,
    internal val advertisingId: String,
    internal val limitedAdTracking: Boolean,
    internal val sensorDataProvider: () -> List<ActivityData>?,
    internal val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    enum class AdBreakState {
        IDLE,
        INSIDE_AD_BREAK,
        OUTSIDE_AD_BREAK
    }

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** Read by the polling loop after each call; IDLE ends the loop. */
    @JvmField
    @Volatile
    var adBreakState = AdBreakState.IDLE

    /** The ad playing, if any: polls carry it, at the ad break interval. */
    @Volatile
    internal var adData: AdData? = null

    internal val poolingDataJsonAdapter by lazy { PollingEndpointAdapterProvider() }

    private val pollingRunnable = PollingRunnable(this)

    /** Starts the polling loop at once when set, ends it when cleared. */
    var isActive: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            handler.removeCallbacks(pollingRunnable)
            if (value) {
                adBreakState = if (adData != null) AdBreakState.INSIDE_AD_BREAK else AdBreakState.OUTSIDE_AD_BREAK
                handler.post(pollingRunnable)
            } else {
                adBreakState = AdBreakState.IDLE
            }
        }

    @JvmName("makePoolingCall\$obleno_data_collector_release")
    internal fun makePoolingCall() {
        // A detached scope whose handler drops failures, as for the other collector calls.
        CoroutineScope(SupervisorJob() + coroutineDispatcher + CoroutineExceptionHandler { _, _ -> }).launch {
            PollingCallCoroutine(this@PollingClient)()
        }
    }

    internal suspend fun makePoolingCallSuspendable() {
        if (baseURL.isBlank()) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "polling")
            return
        }
        if (!config.enabled) return

        DataCollectorManager.analyticsLogStart("polling")
        val url = if (baseURL.last() != '/') "$baseURL/" else baseURL
        val (success, headers, body) = PollingDataBuilder(this).build()
        if (!success) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "polling")
            return
        }
        when (val result = URLDataTask("${url}polling", Utils.HttpMethodEnum.POST, headers, body, 60000)
            .executeSuspendingCall(coroutineDispatcher)) {
            is ResultIO.Success -> DataCollectorManager.analyticsLogFinish("polling")
            else -> DataCollectorManager.analyticsLogError((result.failure as? SDKError)?.sdkErrorCode, "polling")
        }
    }

    fun cleanup() {
        isActive = false
    }
}
