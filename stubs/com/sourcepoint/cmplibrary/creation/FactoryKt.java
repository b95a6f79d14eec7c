// Stand-in for the Sourcepoint consent SDK (not served by the registry): makes the consent library.
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;

public class FactoryKt {

    public static SpConsentLib makeConsentLib(SpConfig config, Activity activity, SpClient client) {
        return new SpConsentLib(config, activity, client);
    }
}
