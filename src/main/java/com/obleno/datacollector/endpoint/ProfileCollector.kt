/*
 * Sends a one-shot device profile as a POST to baseURL plus "profile". makeCall and
 * makeProfileCall launch a fire-and-forget coroutine, and the suspend worker checks the URL and
 * config, logs the start, reads cached advertising settings, builds headers and body, then posts
 * and logs finish or error. The body is JSON or protobuf according to the profile config's
 * dataFormat.
 */
package com.obleno.datacollector.endpoint

import android.os.Build
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigProfile
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.ProfileEndpointModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

public class ProfileCollector(
    val baseURL: String,
    val zcConfigProfile: ConfigProfile,
    val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * Created once per instance, on the first JSON serialization only.
     */
    private val profileModelJsonAdapter: JsonAdapter<ProfileEndpointModel> by lazy {
        Moshi.Builder().build().adapter(ProfileEndpointModel::class.java)
    }

    internal fun makeProfileCall() {
            // A new scope per call with a SupervisorJob and an empty exception handler, so a throw
            // from the worker is dropped without logging; the scope is not kept, so nothing here
            // can cancel the call.
            CoroutineScope(SupervisorJob().plus(coroutineDispatcher).plus(CoroutineExceptionHandler { _, _ -> })).launch {
                makeProfileCallSuspendable()
            }
    }

    fun makeCall() {
        makeProfileCall()
    }

    @Throws(Exception::class)
    private suspend fun makeProfileCallSuspendable() {

        //check baseURL
        if (baseURL.isBlank()) {
            // Checked before the enabled flag, so a blank URL is reported even when profile
            // collection is disabled.
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "profile")
            return
        }

        // A disabled profile returns silently, without a start log.
        if (!zcConfigProfile.enabled) return

        DataCollectorManager.analyticsLogStart("profile")


        val fixedSuffix = "profile"
        // Example: "h/api" becomes "h/api/" and the final URL "h/api/profile"; "h/" is left
        // unchanged. The isNotEmpty check always passes here because blank URLs returned earlier.
        val url = baseURL.let {
            if (it.isNotEmpty() && it.last() != '/') {
                it + "/"
            } else {
                it
            }
        }

        val intermediateAdverisingSettings = AdvertisementSettings.getCachedAdvertisingSuspendable()
        val (headersPresence: Boolean, httpHeadersMap: Map<String, String>, serializedData: ByteArray) = constructHeadersAndBodyTask(intermediateAdverisingSettings.id, intermediateAdverisingSettings.isLimitedAdTracking)

        // The flag is false only when constructHeadersAndBodyTask caught an exception.
        if (!headersPresence) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "profile")
            return
        }

        // executeSuspendingCall runs on the same dispatcher that launched the worker.
        URLDataTask(
            "${url}${fixedSuffix}",
            Utils.HttpMethodEnum.POST,
            httpHeadersMap,
            serializedData,
            60000
        ).executeSuspendingCall(coroutineDispatcher).let {
            when (it) {
                is ResultIO.Success -> DataCollectorManager.analyticsLogFinish("profile")
                else -> DataCollectorManager.analyticsLogError((it.failure as? SDKError)?.sdkErrorCode, "profile")
            }
        }


    }

    /**
     * Runs on coroutineDispatcher; any exception while gathering device data or serializing
     * collapses into (false, empty map, empty array), which the caller reports as
     * BAD_DATA_AFTER_SERIALIZATION.
     */
    internal suspend fun constructHeadersAndBodyTask(advertisingId: String, limitedAdTracking: Boolean): Triple<Boolean, Map<String, String>, ByteArray> = withContext(coroutineDispatcher) {
            try {
                val applicationContext = AdSDK.applicationContext
                // Null when no application context is set; otherwise formatted as
                // "versionName:versionCode".
                val versionInfoString = applicationContext?.let { context ->
                    "${Utils.getPackageVersionName(context)}:${Utils.getPackageVersionCode(context)}"
                }

                //headers
                val (headerFieldModel, httpHeadersMap) = Pair(DeviceInfoHelper.constructHeaderFieldsModel(advertisingId, limitedAdTracking),
                    DeviceInfoHelper.constructHttpHeadersMap(advertisingId, limitedAdTracking))


                //body
                val profileModel = ProfileEndpointModel(
                    headerFieldModel,
                    AdSDK.applicationContext?.packageName,
                    versionInfoString,
                    null,
                    DeviceInfoHelper.getStorageInfoModel(AdSDK.applicationContext),
                    DeviceInfoHelper.getBatteryModel(AdSDK.applicationContext),
                    DeviceInfoHelper.getBluetoothModel(AdSDK.applicationContext),
                    DeviceInfoHelper.getWifiModel(),
                    DeviceInfoHelper.getCarrierModel(AdSDK.applicationContext),
                    DeviceInfoHelper.getLocaleModel(AdSDK.applicationContext),
                    DeviceInfoHelper.getBrightness(AdSDK.applicationContext),
                    Build.DEVICE,
                    DeviceInfoHelper.getAudioOutput(AdSDK.applicationContext),
                    DeviceInfoHelper.getMicrophoneStatus(AdSDK.applicationContext),
                    Build.MODEL,
                    Build.MANUFACTURER,
                    Build.BOARD,
                    Build.BRAND,
                    Build.PRODUCT,
                    Build.VERSION.RELEASE,
                    DeviceInfoHelper.getSensorModelList(AdSDK.applicationContext),
                    null
                )

                Triple(true, httpHeadersMap, when (zcConfigProfile.dataFormat) {
                    DataFormatEnum.JSON -> profileModelJsonAdapter.toJson(profileModel).toByteArray()
                    // When protoStructure is null the body is an empty array, but the flag stays
                    // true, so an empty POST is still sent.
                    DataFormatEnum.PROTOBUF -> profileModel.protoStructure?.toByteArray() ?: "".toByteArray()
                })


            } catch (error: Exception) {
                Triple(false, mapOf(), ByteArray(0))
            }
        }

    /**
     * Does nothing; a collector holds no resources to release.
     */
    fun cleanup() {
    }

    companion object

}
