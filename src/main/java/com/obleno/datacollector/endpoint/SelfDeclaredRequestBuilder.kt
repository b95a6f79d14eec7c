/*
 * Builds the headers and body for the self-declared request from the advertising id, endpoint URL
 * and limited-ad-tracking flag. Serialization format and JSON adapter are taken from the
 * collector, and the result is a (success, headers, body) triple.
 */
package com.obleno.datacollector.endpoint

import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.SelfDeclaredEndpointModel

class SelfDeclaredRequestBuilder(private val collector: SelfDeclaredCaller, private val advertisingId: String?, private val endpointUrl: String?, private val limitedAdTracking: Boolean) {

    suspend fun buildRequest(): Triple<Boolean, Map<String, String>, ByteArray> {
        // No withContext here, so the work runs on whatever dispatcher calls buildRequest; any
        // exception yields (false, empty map, empty array).
        return try {
            val (headerFieldModel, httpHeadersMap) = Pair(
                DeviceInfoHelper.constructHeaderFieldsModel(advertisingId, limitedAdTracking),
                DeviceInfoHelper.constructHttpHeadersMap(advertisingId, limitedAdTracking)
            )
            //body
            val selfDeclaredModel =
                SelfDeclaredEndpointModel(headerFieldModel, endpointUrl)

            Triple(
                true, httpHeadersMap, when (collector.zcConfigSelfDeclared.dataFormat) {
                    DataFormatEnum.JSON -> collector.selfDeclaredModelJsonAdapter.toJson(
                        selfDeclaredModel
                    ).toByteArray()
                    // A null protoStructure gives an empty body while success stays true.
                    DataFormatEnum.PROTOBUF -> selfDeclaredModel.protoStructure?.toByteArray()
                        ?: "".toByteArray()
                }
            )
        } catch (error: Exception) {
            Triple(false, mapOf(), ByteArray(0))
        }

    }
}
