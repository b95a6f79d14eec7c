// Stand-in for the Sourcepoint consent SDK (not served by the registry): the user's consents.
package com.sourcepoint.cmplibrary.model.exposed;

public class SPConsents {

    private final SPGDPRConsent gdpr;

    public SPConsents(SPGDPRConsent gdpr) {
        this.gdpr = gdpr;
    }

    public SPGDPRConsent getGdpr() {
        return gdpr;
    }
}
