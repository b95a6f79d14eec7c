/*
 * Builds a PollingEndpointModel from a polling endpoint proto. Header fields are mapped
 * unconditionally through the header model factory, while every other section is optional. Nested
 * messages go through their own model factories and plain values are copied, but only when
 * present; anything absent becomes null. Activity data is the one repeated section.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.ActivityData
import com.obleno.datacollector.internal.model.AdInfoModel
import com.obleno.datacollector.internal.model.AudioSessionModel
import com.obleno.datacollector.internal.model.BatteryModel
import com.obleno.datacollector.internal.model.BluetoothModel
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.OutputModel
import com.obleno.datacollector.internal.model.PollingEndpointModel
import com.obleno.datacollector.internal.model.WifiModel
import com.obleno.datacollector.internal.proto.messages.Polling

internal class PollingEndpointMapper {
    fun instanceFromProtoStructure(pollingEndpoint: Polling.PollingEndpoint): PollingEndpointModel {
        // The header is read without a presence check, so a message lacking one still yields a
        // header model built from the default header message. Activity data is decided by count
        // instead of hasX(), because repeated fields have no presence flag. For example, two
        // activity entries map to a two-element list in order, while zero entries give null rather
        // than an empty list. The proto's adInfos feeds the model's adInfo.
        return PollingEndpointModel(headerFields = HeaderFieldsModel.instanceFromProtoStructure(pollingEndpoint.headerFields),
                                    wifi = if(pollingEndpoint.hasWifi()) WifiModel.instanceFromProtoStructure(pollingEndpoint.wifi) else null,
                                    micStatus = if (pollingEndpoint.hasMicStatus()) pollingEndpoint.micStatus else null,
                                    output = if (pollingEndpoint.hasOutput()) OutputModel.instanceFromProtoStructure(pollingEndpoint.output) else null,
                                    battery = if (pollingEndpoint.hasBattery()) BatteryModel.instanceFromProtoStructure(pollingEndpoint.battery) else null,
                                    bluetooth = if (pollingEndpoint.hasBluetooth()) BluetoothModel.instanceFromProtoStructure(pollingEndpoint.bluetooth) else null,
                                    adInfo = if (pollingEndpoint.hasAdInfos()) AdInfoModel.instanceFromProtoStructure(pollingEndpoint.adInfos) else null,
                                    brightness = if (pollingEndpoint.hasBrightness()) pollingEndpoint.brightness else null,
                                    uiMode = if (pollingEndpoint.hasUiMode()) pollingEndpoint.uiMode else null,
                                    audioSession = if (pollingEndpoint.hasAudioSession()) AudioSessionModel.instanceFromProtoStructure(pollingEndpoint.audioSession) else null,
                                    activityData = if (pollingEndpoint.activityDataCount > 0) pollingEndpoint.activityDataList.map { ActivityData.instanceFromProtoStructure(it) } else null,
                                    permissions = if (pollingEndpoint.hasPermissions()) pollingEndpoint.permissions else null)
    }
}
