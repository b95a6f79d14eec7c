/*
 * Converts a tracking GPS proto message into a GpsModel in one pass. Scalar readings are copied
 * directly, and each nested placemark geocode entry is turned into its model through that model's
 * own factory.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.GpsModel
import com.obleno.datacollector.internal.model.PlacemarksGeocodeModel
import com.obleno.datacollector.internal.proto.messages.Tracking

internal class GpsMapper {
    fun instanceFromProtoStructure(gps: Tracking.Gps): GpsModel {
        // Plain getters such as latitude fall back to protobuf defaults when unset, while vertical
        // accuracy and provider become null. An empty placemark list stays an empty list, never
        // null.
        return GpsModel(latitude = gps.lat,
                        longitude = gps.long,
                        altitude = gps.alt,
                        speed = gps.speed,
                        epoch = gps.epoch,
                        horizontalAccuracy = gps.hAccuracy,
                        verticalAccuracy = if (gps.hasVAccuracy()) gps.vAccuracy else null,
                        provider = if (gps.hasProvider()) gps.provider else null,
                        placemarksGeocode = gps.placemarksGeocodeList.map { PlacemarksGeocodeModel.instanceFromProtoStructure(it) })
    }
}
