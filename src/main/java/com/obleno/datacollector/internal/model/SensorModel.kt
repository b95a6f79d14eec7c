package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile

/** One of the device's sensors: its kind (a SensorType raw value), name and vendor where known. */
data class SensorModel(val type: String, val name: String?, val vendor: String?) {
    val protoStructure: Profile.Sensor
        get() = Profile.Sensor.newBuilder().also { b ->
            b.setType(type)
            name?.let { b.setName(it) }
            vendor?.let { b.setVendor(it) }
        }.build()
}
