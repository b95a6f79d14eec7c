// Stand-in for the Sourcepoint consent SDK (not served by the registry): a vendor's grant.
package com.sourcepoint.cmplibrary.model.exposed;

public class GDPRPurposeGrants {

    private final boolean granted;

    public GDPRPurposeGrants(boolean granted) {
        this.granted = granted;
    }

    public boolean getGranted() {
        return granted;
    }
}
