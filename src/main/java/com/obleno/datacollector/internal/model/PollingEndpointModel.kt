package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Polling
import com.obleno.datacollector.mapper.PollingEndpointMapper

/** The device state sent at each poll; a null section is left out of the message. */
data class PollingEndpointModel(
    val headerFields: HeaderFieldsModel,
    val wifi: WifiModel?,
    val micStatus: Boolean?,
    val output: OutputModel?,
    val battery: BatteryModel?,
    val bluetooth: BluetoothModel?,
    val adInfo: AdInfoModel?,
    val brightness: Double?,
    val uiMode: String?,
    val audioSession: AudioSessionModel?,
    val activityData: List<ActivityData>?,
    val permissions: String?
) {
    val protoStructure: Polling.PollingEndpoint
        get() = Polling.PollingEndpoint.newBuilder().also { b ->
            b.setHeaderFields(headerFields.protoStructure)
            wifi?.let { b.setWifi(it.protoStructure) }
            micStatus?.let { b.setMicStatus(it) }
            output?.let { b.setOutput(it.protoStructure) }
            battery?.let { b.setBattery(it.protoStructure) }
            bluetooth?.let { b.setBluetooth(it.protoStructure) }
            adInfo?.let { b.setAdInfos(it.protoStructure) }
            brightness?.let { b.setBrightness(it) }
            uiMode?.let { b.setUiMode(it) }
            audioSession?.let { b.setAudioSession(it.protoStructure) }
            activityData?.forEach { b.addActivityData(it.protoStructure) }
            permissions?.let { b.setPermissions(it) }
        }.build()

    companion object {
        fun instanceFromProtoStructure(pollingEndpoint: Polling.PollingEndpoint) = PollingEndpointMapper().instanceFromProtoStructure(pollingEndpoint)
    }
}
