/*
 * Both builders produce the same model type, but missing values look different depending on the
 * source. The live path turns a null GPP string into an empty string, while the proto path leaves
 * every unset value null.
 */
package com.obleno.datacollector.mapper

import com.obleno.core.OblenoCoreManager
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.proto.messages.Common

/**
 * Produces PrivacyRegulationsModel either from the current OblenoCoreManager state or from a
 * proto message.
 */
internal class PrivacyRegulationsMapper() {
    /**
     * Reads the global consent state at call time, so the result captures whatever
     * OblenoCoreManager holds at that moment.
     */
    fun instanceFromOblenoCoreManager(): PrivacyRegulationsModel {
        return PrivacyRegulationsModel(
            gdprConsentValue = OblenoCoreManager.gdprConsent.rawValue,
            ccpaConsentValue = OblenoCoreManager.ccpaConfig.stringValue(),
            gppConsentValue = OblenoCoreManager.gppConsent ?: "",
            gpcConsentValue = OblenoCoreManager.gpcConsent
        )
    }

    /**
     * Each of the four values is null unless its field is present, so an empty proto gives an
     * all-null model. The live builder, by contrast, never yields a null GPP value.
     */
    fun instanceFromProtoStructure(privacyRegulations: Common.PrivacyRegulations): PrivacyRegulationsModel {
        return PrivacyRegulationsModel(
            gdprConsentValue = if (privacyRegulations.hasGDPRConsentValue()) privacyRegulations.gdprConsentValue else null,
            ccpaConsentValue = if (privacyRegulations.hasCCPAConsentValue()) privacyRegulations.ccpaConsentValue else null,
            gppConsentValue = if (privacyRegulations.hasGPPConsentValue()) privacyRegulations.gppConsentValue else null,
            gpcConsentValue = if (privacyRegulations.hasGPCConsentValue()) privacyRegulations.gpcConsentValue else null
        )
    }
}
