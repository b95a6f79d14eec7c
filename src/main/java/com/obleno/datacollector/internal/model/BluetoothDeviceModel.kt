package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common

/** A bonded Bluetooth device; connection and profile are filled in once a profile proxy answers. */
data class BluetoothDeviceModel(
    val name: String?,
    val address: String,
    var isConnected: Boolean = false,
    var profile: String? = null
) {
    val protoStructure: Common.BluetoothDevice
        get() = Common.BluetoothDevice.newBuilder().also { b ->
            name?.let { b.setName(it) }
            b.setAddress(address)
            b.setConnected(isConnected)
            profile?.let { b.setProfile(it) }
        }.build()

    companion object {
        fun instanceFromProtoStructure(device: Common.BluetoothDevice) = BluetoothDeviceModel(
            if (device.hasName()) device.name else null,
            device.address,
            device.connected,
            if (device.hasProfile()) device.profile else null
        )
    }
}
