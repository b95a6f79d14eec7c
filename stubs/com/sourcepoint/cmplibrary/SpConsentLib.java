// Stand-in for the Sourcepoint consent SDK (not served by the registry). There is no consent
// service here: no message is shown and the user has given no consent (no consent string, no
// vendor grants), which the client hears as soon as a message is asked for.
package com.sourcepoint.cmplibrary;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sourcepoint.cmplibrary.creation.SpConfig;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;

import java.util.HashMap;

public class SpConsentLib {

    private final SpConfig config;
    private SpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SpConsentLib(SpConfig config, SpClient client) {
        this.config = config;
        this.client = client;
    }

    public void loadMessage() {
        loadMessage(null);
    }

    public void loadMessage(String authId) {
        handler.post(() -> {
            SpClient current = client;
            if (current == null) return;
            SPConsents consents = new SPConsents(new SPGDPRConsent(new GDPRConsent(null, new HashMap<>())));
            current.onConsentReady(consents);
            current.onSpFinished(consents);
        });
    }

    public void loadPrivacyManager(String pmId, PMTab tab, CampaignType campaignType) {
        client.onError(new IllegalStateException("No privacy manager " + pmId + " for " + config.propertyName));
    }

    public void showView(View view) {
    }

    public void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void dispose() {
        client = null;
    }
}
