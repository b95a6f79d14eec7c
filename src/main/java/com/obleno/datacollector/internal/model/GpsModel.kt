package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Tracking
import com.obleno.datacollector.mapper.GpsMapper

/** A location fix with the addresses geocoded for it. */
data class GpsModel(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Double,
    val epoch: Long,
    val horizontalAccuracy: Double,
    val verticalAccuracy: Double?,
    val provider: String?,
    val placemarksGeocode: List<PlacemarksGeocodeModel>
) {
    val protoStructure: Tracking.Gps
        get() = Tracking.Gps.newBuilder().also { b ->
            b.setLat(latitude)
            b.setLong(longitude)
            b.setAlt(altitude)
            b.setSpeed(speed)
            b.setEpoch(epoch)
            b.setHAccuracy(horizontalAccuracy)
            verticalAccuracy?.let { b.setVAccuracy(it) }
            provider?.let { b.setProvider(it) }
            placemarksGeocode.forEach { b.addPlacemarksGeocode(it.protoStructure) }
        }.build()

    companion object {
        fun instanceFromProtoStructure(gps: Tracking.Gps) = GpsMapper().instanceFromProtoStructure(gps)
    }
}
