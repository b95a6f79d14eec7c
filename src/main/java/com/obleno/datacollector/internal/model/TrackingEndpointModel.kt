package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Tracking

/** What the tracking endpoint receives: the header fields and, where there is a fix, the location. */
data class TrackingEndpointModel(val headerFields: HeaderFieldsModel, val gps: GpsModel?) {
    val protoStructure: Tracking.TrackingEndpoint
        get() = Tracking.TrackingEndpoint.newBuilder().also { b ->
            b.setHeaderFields(headerFields.protoStructure)
            gps?.let { b.setGps(it.protoStructure) }
        }.build()
}
