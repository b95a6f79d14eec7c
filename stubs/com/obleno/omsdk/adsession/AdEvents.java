// Stand-in for the Open Measurement SDK's AdEvents (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): the ad's loaded and impression events, kept by
// its session.
package com.obleno.omsdk.adsession;

import com.obleno.omsdk.media.VastProperties;

public final class AdEvents {
    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void loaded(VastProperties vastProperties) {
        adSession.record("loaded:" + vastProperties);
    }

    public void impressionOccurred() {
        adSession.record("impression");
    }
}
