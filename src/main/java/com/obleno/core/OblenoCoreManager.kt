package com.obleno.core

import com.obleno.core.privacy.CCPAConfig
import com.obleno.core.privacy.GDPRConsent

/**
 * The privacy choices the integrator hands the SDK, read by ad requests and collected data.
 */
object OblenoCoreManager {
    var gdprConsent: GDPRConsent = GDPRConsent.NOT_ASKED
    var ccpaConfig: CCPAConfig = CCPAConfig()
    var gppConsent: String? = null
    /** Global Privacy Control: the user asks not to be sold or shared. */
    var gpcConsent: Boolean = false
}
