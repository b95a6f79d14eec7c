package com.obleno.core.privacy

/**
 * The user's CCPA choice as an IAB US Privacy string; "1---" means CCPA does not apply.
 */
class CCPAConfig(private val usPrivacyString: String = "1---") {
    fun stringValue(): String = usPrivacyString
}
