/*
 * Builds the polling request from the client's state and device readings. Ad info, a permissions
 * string, header fields and HTTP headers come first. Then the device readings gathered through
 * DeviceInfoHelper and the client's sensor provider go into one PollingEndpointModel. The body is
 * serialized as JSON or protobuf according to client.config.dataFormat, and the result is returned
 * as a success flag, headers and body. Any Exception thrown during assembly turns into false with
 * an empty map and empty bytes.
 */
package com.obleno.datacollector.endpoint

import com.ad.core.AdSDK
import com.obleno.common.Utils
import com.obleno.core.adFetcher.PermissionsEncoder
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.AdInfoModel
import com.obleno.datacollector.internal.model.PollingEndpointModel

internal class PollingDataBuilder(private val client: PollingClient) {

    suspend fun build(): Triple<Boolean, Map<String, String>, ByteArray> {
        return try {
            val epoch = Utils.currentTimeMillis
            // Build the ad info model
            val adInfoModel: AdInfoModel? = with(client.adData) {
                // Ad info exists only when a duration is present. Seconds become milliseconds, for
                // example 12.5 gives 12500. A missing id becomes "unknown", and the build time
                // serves as the timestamp.
                val duration = this?.duration
                if (duration != null) {
                    val durationInMillisecondsLong: Long = (duration * 1_000).toLong()
                    AdInfoModel(
                        durationInMillisecondsLong,
                        this?.id ?: "unknown",
                        epoch
                    )
                } else {
                    null
                }
            }

            // Build permissions string
            val permissionsString: String? = if (AdSDK.applicationContext != null) {
                PermissionsEncoder.getOblenoPermissionsString()
            } else {
                null
            }

            // Construct header fields and HTTP headers
            val headerFieldsModel = DeviceInfoHelper.constructHeaderFieldsModel(
                client.advertisingId,
                client.limitedAdTracking
            )

            val httpHeadersMap = DeviceInfoHelper.constructHttpHeadersMap(
                client.advertisingId,
                client.limitedAdTracking
            )

            // Build the PollingEndpointModel
            val context = AdSDK.applicationContext

            val pollingEndpointModel = PollingEndpointModel(
                headerFieldsModel,
                DeviceInfoHelper.getWifiModel(),
                DeviceInfoHelper.getMicrophoneStatus(context),
                DeviceInfoHelper.getAudioOutput(context),
                DeviceInfoHelper.getBatteryModel(context),
                DeviceInfoHelper.getBluetoothModel(context),
                adInfoModel,
                DeviceInfoHelper.getBrightness(context),
                DeviceInfoHelper.getUiMode(context),
                DeviceInfoHelper.getAudioSession(context),
                client.sensorDataProvider.invoke(),
                permissionsString
            )

            val body = when (client.config.dataFormat) {
                DataFormatEnum.JSON -> {
                    // Both formats serialize the same model, so headers and fields are the same
                    // whichever format the config picks.
                    val json = client.poolingDataJsonAdapter.toJson(pollingEndpointModel)
                    json.toByteArray()
                }
                DataFormatEnum.PROTOBUF -> {
                    val protoData = pollingEndpointModel.protoStructure
                    // A null proto structure yields an empty body while the success flag stays
                    // true.
                    protoData?.toByteArray() ?: "".toByteArray()
                }
            }
            return Triple(true, httpHeadersMap, body)
        } catch (e: Exception) {
            Triple(false, mapOf(), byteArrayOf())
        }
    }
}
