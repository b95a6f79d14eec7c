// Stand-in for the Sourcepoint consent SDK (not served by the registry): the user's GDPR consent
// string and vendor grants.
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public class GDPRConsent {

    private final String euconsent;
    private final Map<String, GDPRPurposeGrants> grants;

    public GDPRConsent(String euconsent, Map<String, GDPRPurposeGrants> grants) {
        this.euconsent = euconsent;
        this.grants = grants;
    }

    public String getEuconsent() {
        return euconsent;
    }

    public Map<String, GDPRPurposeGrants> getGrants() {
        return grants;
    }
}
