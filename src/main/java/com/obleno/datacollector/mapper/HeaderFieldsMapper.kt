/*
 * Maps the common header proto into a HeaderFieldsModel. Identifiers, version numbers and the
 * timestamp are copied field by field, and the nested privacy model is built from the embedded
 * message.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.proto.messages.Common

internal class HeaderFieldsMapper {
    fun instanceFromProtoStructure(headerFields: Common.HeaderFields): HeaderFieldsModel {
        // Nothing here is presence-checked, so every scalar takes its protobuf default when unset.
        // The privacyRegulations getter yields a default message rather than null when the field
        // is absent.
        return HeaderFieldsModel(listenerID = headerFields.listenerID,
                                 limitAdTracking = headerFields.limitAdTracking,
                                 playerID = headerFields.playerID,
                                 installationID = headerFields.installationID,
                                 schemaVersion = headerFields.schemaVersion,
                                 clientVersion = headerFields.clientVersion,
                                 timestamp = headerFields.timestamp,
                                 privacyRegulations = PrivacyRegulationsModel.instanceFromProtoStructure(headerFields.privacyRegulations))
    }
}
