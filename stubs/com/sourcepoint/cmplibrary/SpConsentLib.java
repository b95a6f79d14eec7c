// Stand-in for the Sourcepoint consent SDK (not served by the registry). There is no consent
// service here: no message is shown and the user has given no consent (no consent string, no
// vendor grants), which the client hears as soon as a message is asked for; unless a test has
// the user accept the next message (acceptNextMessage): that consent is kept in the IAB TCF
// preferences, as a consent SDK keeps it, and given at later starts too.
package com.sourcepoint.cmplibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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

    /** The consent string the user gives in the next message; none: no consent. Only a test sets it. */
    private static String acceptedNext;

    private final SpConfig config;
    private final Context context;
    private SpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SpConsentLib(SpConfig config, Context context, SpClient client) {
        this.config = config;
        this.context = context.getApplicationContext();
        this.client = client;
    }

    /** The user accepts all purposes in the next message shown, with this consent string (a test's own call). */
    public static void acceptNextMessage(String consentString) {
        acceptedNext = consentString;
    }

    public void loadMessage() {
        loadMessage(null);
    }

    public void loadMessage(String authId) {
        handler.post(() -> {
            SpClient current = client;
            if (current == null) return;
            SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(context);
            if (acceptedNext != null) {
                tcf.edit().putString("IABTCF_TCString", acceptedNext).putInt("IABTCF_gdprApplies", 1)
                        .putString("IABTCF_PurposeConsents", "1111111111").apply();
                acceptedNext = null;
            }
            SPConsents consents = new SPConsents(new SPGDPRConsent(new GDPRConsent(tcf.getString("IABTCF_TCString", null), new HashMap<>())));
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
