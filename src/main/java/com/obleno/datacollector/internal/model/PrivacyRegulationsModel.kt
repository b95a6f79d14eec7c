package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common

/** The consent values a collector message carries; each one is left out of the message when null. */
data class PrivacyRegulationsModel(
    val gdprConsentValue: Int?,
    val ccpaConsentValue: String?,
    val gppConsentValue: String?,
    val gpcConsentValue: Boolean?
) {
    val protoStructure: Common.PrivacyRegulations
        get() = Common.PrivacyRegulations.newBuilder().also { b ->
            gdprConsentValue?.let { b.setGDPRConsentValue(it) }
            ccpaConsentValue?.let { b.setCCPAConsentValue(it) }
            gppConsentValue?.let { b.setGPPConsentValue(it) }
            gpcConsentValue?.let { b.setGPCConsentValue(it) }
        }.build()

    companion object {
        fun instanceFromProtoStructure(privacyRegulations: Common.PrivacyRegulations) = PrivacyRegulationsModel(
            if (privacyRegulations.hasGDPRConsentValue()) privacyRegulations.gdprConsentValue else null,
            if (privacyRegulations.hasCCPAConsentValue()) privacyRegulations.ccpaConsentValue else null,
            if (privacyRegulations.hasGPPConsentValue()) privacyRegulations.gppConsentValue else null,
            if (privacyRegulations.hasGPCConsentValue()) privacyRegulations.gpcConsentValue else null
        )
    }
}
