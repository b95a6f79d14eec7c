package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common

/** Whether the device is on Wi-Fi, and the network's name where it is known. */
data class WifiModel(val connected: Boolean, val ssid: String?) {
    val protoStructure: Common.Wifi
        get() = Common.Wifi.newBuilder().also { b ->
            b.setConnected(connected)
            ssid?.let { b.setSsid(it) }
        }.build()

    companion object {
        fun instanceFromProtoStructure(wifi: Common.Wifi) = WifiModel(wifi.connected, if (wifi.hasSsid()) wifi.ssid else null)
    }
}
