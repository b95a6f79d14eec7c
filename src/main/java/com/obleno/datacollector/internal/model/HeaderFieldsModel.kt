package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common
import com.obleno.datacollector.mapper.HeaderFieldsMapper

/** Who sends a collector message, when, and under which consent. */
data class HeaderFieldsModel(
    val listenerID: String,
    val limitAdTracking: Boolean,
    val playerID: String,
    val installationID: String,
    val schemaVersion: Int,
    val clientVersion: String,
    val timestamp: Long,
    val privacyRegulations: PrivacyRegulationsModel
) {
    val protoStructure: Common.HeaderFields
        get() = Common.HeaderFields.newBuilder()
            .setListenerID(listenerID)
            .setLimitAdTracking(limitAdTracking)
            .setPlayerID(playerID)
            .setInstallationID(installationID)
            .setSchemaVersion(schemaVersion)
            .setClientVersion(clientVersion)
            .setTimestamp(timestamp)
            .setPrivacyRegulations(privacyRegulations.protoStructure)
            .build()

    companion object {
        fun instanceFromProtoStructure(headerFields: Common.HeaderFields) = HeaderFieldsMapper().instanceFromProtoStructure(headerFields)
    }
}
