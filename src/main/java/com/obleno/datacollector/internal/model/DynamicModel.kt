package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Tracking

/** What the dynamic endpoint receives: the samples of one collection window, started at epoch. */
data class DynamicModel(
    val headerFields: HeaderFieldsModel,
    val epoch: Long,
    val accelerometer: List<SensorDataModel>,
    val gyroscope: List<SensorDataModel>
) {
    val protoStructure: Tracking.DynamicEndpoint
        get() = Tracking.DynamicEndpoint.newBuilder()
            .setHeaderFields(headerFields.protoStructure)
            .setEpoch(epoch)
            .addAllAccelerometer(accelerometer.map { it.protoStructure })
            .addAllGyroscope(gyroscope.map { it.protoStructure })
            .build()
}
