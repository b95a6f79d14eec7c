package com.obleno.core.privacy

/**
 * The user's GDPR consent as the integrator reports it; rawValue is the number sent with collected
 * data.
 */
enum class GDPRConsent(val rawValue: Int) {
    NOT_APPLICABLE(0),
    NOT_ASKED(1),
    GRANTED(2),
    DENIED(3),
}
