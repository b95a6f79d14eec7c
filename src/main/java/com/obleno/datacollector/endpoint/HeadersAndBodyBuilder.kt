package com.obleno.datacollector.endpoint

import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.DynamicModel
import com.obleno.datacollector.internal.model.SensorDataModel

/**
 * Builds the headers and body of one dynamic call in the collector's data format; the Boolean is
 * false, with an empty map and body, when building threw.
 */
internal class HeadersAndBodyBuilder(
    private val advertisingId: String,
    private val limitedAdTracking: Boolean,
    private val epoch: Long,
    private val accelerometerData: List<SensorDataModel>,
    private val gyroscopeData: List<SensorDataModel>,
    private val collector: DynamicDataCollector
) {
    fun build(): Triple<Boolean, Map<String, String>, ByteArray> =
        try {
            val model = DynamicModel(DeviceInfoHelper.constructHeaderFieldsModel(advertisingId, limitedAdTracking),
                epoch, accelerometerData, gyroscopeData)
            val body = when (collector.zcConfigDynamic.dataFormat) {
                DataFormatEnum.JSON -> collector.dynamicModelJsonAdapter.toJson(model).toByteArray()
                DataFormatEnum.PROTOBUF -> model.protoStructure.toByteArray()
            }
            Triple(true, DeviceInfoHelper.constructHttpHeadersMap(advertisingId, limitedAdTracking), body)
        } catch (e: Exception) {
            Triple(false, mapOf(), ByteArray(0))
        }
}
