/*
 * Builds a PollingRequestModel from a polling request proto, where header values sit directly on
 * the request instead of inside a nested header message. Identifiers, versions and the timestamp
 * are copied as-is. Nested sections go through their model factories only when present, and
 * optional plain values become null when unset.
 */
package com.obleno.datacollector.mapper

import com.obleno.core.privacy.GDPRConsent
import com.obleno.datacollector.internal.model.AdInfoModel
import com.obleno.datacollector.internal.model.AudioSessionModel
import com.obleno.datacollector.internal.model.BatteryModel
import com.obleno.datacollector.internal.model.BluetoothModel
import com.obleno.datacollector.internal.model.OutputModel
import com.obleno.datacollector.internal.model.PollingRequestModel
import com.obleno.datacollector.internal.model.WifiModel
import com.obleno.datacollector.internal.proto.messages.Polling

internal class PollingRequestMapper {
    fun instanceFromProtoStructure(pollingRequest: Polling.PollingRequest): PollingRequestModel {
        // gdprApplies never comes from the message: it is always GDPRConsent.NOT_APPLICABLE's raw
        // value, whatever the request held. Unlike the endpoint mapping, there is no activity
        // data, and listenerID through timestamp carry protobuf defaults when unset. The
        // has-checks matter because a nested getter on an unset field returns a default message,
        // which would otherwise produce a model instead of null.
        return PollingRequestModel(listenerID = pollingRequest.listenerID,
                                   limitAdTracking = pollingRequest.limitAdTracking,
                                   playerID = pollingRequest.playerID,
                                   installationID = pollingRequest.installationID,
                                   schemaVersion = pollingRequest.schemaVersion,
                                   clientVersion = pollingRequest.clientVersion,
                                   timestamp = pollingRequest.timestamp,
                                   gdprApplies = GDPRConsent.NOT_APPLICABLE.rawValue,
                                   wifi = if(pollingRequest.hasWifi()) WifiModel.instanceFromProtoStructure(pollingRequest.wifi) else null,
                                   micStatus = if (pollingRequest.hasMicStatus()) pollingRequest.micStatus else null,
                                   output = if (pollingRequest.hasOutput()) OutputModel.instanceFromProtoStructure(pollingRequest.output) else null,
                                   battery = if (pollingRequest.hasBattery()) BatteryModel.instanceFromProtoStructure(pollingRequest.battery) else null,
                                   bluetooth = if (pollingRequest.hasBluetooth()) BluetoothModel.instanceFromProtoStructure(pollingRequest.bluetooth) else null,
                                   adInfo = if (pollingRequest.hasAdInfos()) AdInfoModel.instanceFromProtoStructure(pollingRequest.adInfos) else null,
                                   brightness = if (pollingRequest.hasBrightness()) pollingRequest.brightness else null,
                                   uiMode = if (pollingRequest.hasUiMode()) pollingRequest.uiMode else null,
                                   audioSession = if (pollingRequest.hasAudioSession()) AudioSessionModel.instanceFromProtoStructure(pollingRequest.audioSession) else null,
                                   permissions = if (pollingRequest.hasPermissions()) pollingRequest.permissions else null)
    }
}
