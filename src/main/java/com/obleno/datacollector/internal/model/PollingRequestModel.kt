package com.obleno.datacollector.internal.model

/** A polling request with its header values at the top level and no activity data. */
data class PollingRequestModel(
    val listenerID: String,
    val limitAdTracking: Boolean,
    val playerID: String,
    val installationID: String,
    val schemaVersion: Int,
    val clientVersion: String,
    val timestamp: Long,
    val gdprApplies: Int,
    val wifi: WifiModel?,
    val micStatus: Boolean?,
    val output: OutputModel?,
    val battery: BatteryModel?,
    val bluetooth: BluetoothModel?,
    val adInfo: AdInfoModel?,
    val brightness: Double?,
    val uiMode: String?,
    val audioSession: AudioSessionModel?,
    val permissions: String?
)
