package com.obleno.datacollector.endpoint

import android.location.Location
import com.ad.core.AdSDK
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.TrackingEndpointModel

/**
 * Builds the tracking request headers and body for one location in the tracker's configured data
 * format.
 */
class TrackingPayloadLambda(private val payloadKey: String, private val hasApprovedGAID: Boolean, private val location: Location?, private val endpointClient: LocationTracker) {

    suspend operator fun invoke(): Triple<Boolean, Map<String, String>, ByteArray> {

        return try {
            val headerFields = DeviceInfoHelper.constructHeaderFieldsModel(payloadKey, hasApprovedGAID)
            val headers = DeviceInfoHelper.constructHttpHeadersMap(payloadKey, hasApprovedGAID)
            // Coordinates are limited to the tracker's configured maximum number of precision
            // decimals.
            val gpsModel = DeviceInfoHelper.getGpsModel(AdSDK.applicationContext, location, endpointClient.precisionConfig.maxPrecisionDecimals)

            val payload = TrackingEndpointModel(headerFields, gpsModel)

            val body = when (endpointClient.config.dataFormat) {
                DataFormatEnum.JSON -> {
                    endpointClient.trackingModelJsonAdapter.toJson(payload).toByteArray(Charsets.UTF_8)
                }
                DataFormatEnum.PROTOBUF -> {
                    // When there is no proto structure, the body is empty rather than a failure.
                    payload.protoStructure?.toByteArray() ?: "".toByteArray(Charsets.UTF_8)
                }
            }

            Triple(true, headers, body)
        } catch (e: Exception) {
            Triple(false, emptyMap(), ByteArray(0))
        }
    }
}
