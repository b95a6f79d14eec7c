// Stand-in for the Sourcepoint consent SDK (not served by the registry): the GDPR part of the consents.
package com.sourcepoint.cmplibrary.model.exposed;

public class SPGDPRConsent {

    private final GDPRConsent consent;

    public SPGDPRConsent(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}
