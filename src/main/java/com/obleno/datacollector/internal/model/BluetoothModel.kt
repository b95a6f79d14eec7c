package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common

/** Whether Bluetooth is on, with the bonded devices. */
data class BluetoothModel(val enabled: Boolean, val devices: List<BluetoothDeviceModel>) {
    val protoStructure: Common.Bluetooth
        get() = Common.Bluetooth.newBuilder()
            .setEnabled(enabled)
            .addAllDevices(devices.map { it.protoStructure })
            .build()

    companion object {
        fun instanceFromProtoStructure(bluetooth: Common.Bluetooth) =
            BluetoothModel(bluetooth.enabled, bluetooth.devicesList.map { BluetoothDeviceModel.instanceFromProtoStructure(it) })
    }
}
