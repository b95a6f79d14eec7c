package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common

/** The battery's charge (0 to 1) and whether it is charging. */
data class BatteryModel(val level: Double, val charging: Boolean) {
    val protoStructure: Common.Battery
        get() = Common.Battery.newBuilder().setLevel(level).setCharging(charging).build()

    companion object {
        fun instanceFromProtoStructure(battery: Common.Battery) = BatteryModel(battery.level, battery.charging)
    }
}
