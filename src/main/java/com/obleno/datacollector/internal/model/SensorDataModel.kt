package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Tracking

/** One motion sensor sample: the three axes and the sample's time in milliseconds. */
data class SensorDataModel(val x: Double, val y: Double, val z: Double, val timestamp: Long) {
    val protoStructure: Tracking.SensorData
        get() = Tracking.SensorData.newBuilder().setX(x).setY(y).setZ(z).setTimestamp(timestamp).build()
}
