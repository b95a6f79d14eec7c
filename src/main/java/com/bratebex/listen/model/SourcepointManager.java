/*
 * Wraps the Sourcepoint consent library for the GDPR campaign as a lazily created singleton.
 * buildGDPRConsentLib creates the library from account and property values in the global config
 * feed and registers a MainActivity as both host and listener. loadMessage and loadPrivacyManager
 * need that call to have run first, because the library field starts null. The inner client
 * receives the library's callbacks, stores the consent string and purpose grants, passes the
 * string to SerendipityManager and tells the listener that consent is ready. getConsent and the
 * vendor checks then read the stored values.
 */
package com.bratebex.listen.model;

import android.util.Log;
import android.view.View;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.SerendipityManager;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import java.util.Map;

import org.json.JSONObject;

public class SourcepointManager {

    /**
     * These ids are the keys that hasVendorConsent looks up in the grants map.
     */
    public static final String WELREDOR_VENDOR_ID = "5f369a02b8e05c2f2d546a40";
    public static final String NORRILOR_VENDOR_ID = "622b1a2a293cdf2be28075f2";

    private static final String TAG = "SourcepointManager";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SourcepointManager instance = null;

    /**
     * Implemented by the activity passed to buildGDPRConsentLib; consentReady is called after
     * consent has been read or after the library reports an error.
     */
    public interface SourcepointEventHandler {
        void consentReady();
    }

    protected ListenMainApplication app;

    private SourcepointEventHandler eventHandler = null;
    private SpConsentLib spConsentLib = null;

    /**
     * Filled by onConsentReady; both stay null until consent arrives.
     */
    private String euConsent = null;
    private Map<String, GDPRPurposeGrants> grants = null;

    public static SourcepointManager getInstance() {
        if (instance == null)
            instance = new SourcepointManager();
        return instance;
    }

    private SourcepointManager() {
        app = ListenMainApplication.getInstance();
    }

    /**
     * Replaces any earlier library instance and listener. The English language and the 5000 ms
     * message timeout are fixed, and an account or property id that fails to parse becomes 0.
     */
    public SpConsentLib buildGDPRConsentLib(MainActivity eventHandler) {
        Log.d(TAG, "buildGDPRConsentLib()");
        this.eventHandler = eventHandler;
        spConsentLib = FactoryKt.makeConsentLib(
                new SpConfigDataBuilder()
                        .addAccountId(getAccountId())
                        .addPropertyName(getPropertyName())
                        .addPropertyId(getPropertyId())
                        .addMessageLanguage(MessageLanguage.ENGLISH)
                        .addCampaign(CampaignType.GDPR)
                        .addMessageTimeout(5000L)
                        .build(),
                eventHandler,
                new LocalClient()
        );
        return spConsentLib;
    }

    public void loadMessage() {
        Log.d(TAG, "loadMessage()");
        // Logged-in users load the message with their user id; everyone else loads it without one.
        if (app.isUserLoggedIn()) {
            Log.d(TAG, "User logged in [" + app.getUserId_2() + "]");
            spConsentLib.loadMessage(app.getUserId_2());
        } else {
            Log.d(TAG, "User logged out");
            spConsentLib.loadMessage();
        }
    }

    public void loadPrivacyManager() {
        Log.d(TAG, "loadPrivacyManager()");
        // Opens the privacy manager whose id comes from config, on the purposes tab.
        spConsentLib.loadPrivacyManager(getPMId(), PMTab.PURPOSES, CampaignType.GDPR);
    }

    private int getAccountId() {
        String accountId = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "sourcepointAccountId");
        // Integer.parseInt throws on a null or non-numeric config value, and this catch turns that
        // into 0.
        try {
            int id = Integer.parseInt(accountId);
            Log.d(TAG, "accountId: " + id);
            return id;
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage());
            ex.printStackTrace();
            return 0;
        }
    }

    private int getPropertyId() {
        String propertyId = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "sourcepointPropertyId");
        try {
            int id = Integer.parseInt(propertyId);
            Log.d(TAG, "propertyId: " + id);
            return id;
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage());
            ex.printStackTrace();
            return 0;
        }
    }

    private String getPropertyName() {
        String propertyName = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "sourcepointSiteName");
        Log.d(TAG, "propertyName: " + propertyName);
        return propertyName;
    }

    private String getPMId() {
        String pmId = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "sourcepointPrivacyManagerId");
        Log.d(TAG, "pmId: " + pmId);
        return pmId;
    }

    public boolean isEnabled() {
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case and false for
            // null or any other text; the catch covers failures in the config lookup itself.
            boolean enabled = Boolean.parseBoolean(app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "sourcepointEnabled"));
            return enabled;
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    public String getConsent() {
        if (euConsent != null) {
            Log.d(TAG, "Got consent from SDK");
            return euConsent;
        } else {
            return null;
        }
    }

    /**
     * Scans every grant entry and compares keys ignoring case, so a later matching key overrides
     * an earlier one. With no grants yet, or no match, the result is false.
     */
    private boolean hasVendorConsent(final String vendorId) {
        Log.d(TAG, "hasVendorConsent()");
        boolean hasConsent = false;
        if (grants != null) {
            for (Map.Entry<String, GDPRPurposeGrants> element : grants.entrySet()) {
                if (vendorId.equalsIgnoreCase(element.getKey())) {
                    Log.d(TAG, "Found vendor: " + element.getKey());
                    hasConsent = element.getValue().getGranted();
                }
            }
        }
        Log.d(TAG, "hasConsent: " + hasConsent);
        return hasConsent;
    }

    public boolean hasWelredorConsent() {
        Log.d(TAG, "hasWelredorConsent()");
        final boolean hasAllVendorConsent = hasVendorConsent(WELREDOR_VENDOR_ID);
        Log.d(TAG, "hasAllVendorConsent: " + hasAllVendorConsent);
        return hasAllVendorConsent;
    }

    public boolean hasNorrilorConsent() {
        Log.d(TAG, "hasNorrilorConsent()");
        // Norrilor needs both vendors granted. Welredor alone is not enough.
        final boolean hasAllVendorConsent = hasVendorConsent(WELREDOR_VENDOR_ID) && hasVendorConsent(NORRILOR_VENDOR_ID);
        Log.d(TAG, "hasAllVendorConsent: " + hasAllVendorConsent);
        return hasAllVendorConsent;
    }

    public void dispose() {
        Log.d(TAG, "dispose()");
        // The null check lets dispose be called before buildGDPRConsentLib without touching a null
        // library.
        if (spConsentLib != null) {
            spConsentLib.dispose();
        }
    }

    class LocalClient implements SpClient {

        LocalClient() {
        }

        @Override
        public void onNativeMessageReady(MessageStructure message, NativeMessageController messageController) {
            Log.d(TAG, "onNativeMessageReady(" + message + ")");
        }

        @Override
        public ConsentAction onAction(View view, ConsentAction consentAction) {
            Log.d(TAG, "onAction(" + consentAction + ")");
            // Hands the action back to the library unchanged.
            return consentAction;
        }

        @Override
        public void onSpFinished(SPConsents spConsents) {
            Log.d(TAG, "onSpFinished(" + spConsents + ")");
        }

        @Override
        public void onMessageReady(JSONObject jsonObject) {
            Log.d(TAG, "onMessageReady(" + jsonObject + ")");
        }

        @Override
        public void onError(Throwable error) {
            Log.e(TAG, "onError(" + error.toString() + ")");
            Log.e(TAG, "Error: " + error.getMessage());
            error.printStackTrace();
            // An error also signals consentReady, leaving euConsent and grants as they were; the
            // listener is not cleared here, so a later callback can signal it again.
            if (eventHandler != null) {
                eventHandler.consentReady();
            }
        }

        @Override
        public void onConsentReady(SPConsents spConsents) {
            Log.d(TAG, "onConsentReady()");
            Log.d(TAG, "consent: " + spConsents);
            // If reading the consent or the SerendipityManager call throws, euConsent is reset to
            // null while grants keeps whatever was assigned before the failure.
            try {
                euConsent = spConsents.getGdpr().getConsent().getEuconsent();
                grants = spConsents.getGdpr().getConsent().getGrants();
                Log.d(TAG, "euConsent: " + euConsent);
                Log.d(TAG, "grants: " + spConsents.getGdpr().getConsent().getGrants());

                SerendipityManager.getInstance().onConsentReady(euConsent);
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();
                euConsent = null;
            }
            // Clearing the listener after it is notified means this path calls consentReady at
            // most once for each buildGDPRConsentLib call.
            if (eventHandler != null) {
                eventHandler.consentReady();
                eventHandler = null;
            }
        }

        @Override
        public void onNoIntentActivitiesFound(String s) {
        }

        @Override
        public void onUIFinished(View view) {
            Log.d(TAG, "onUIFinished()");
            // Removes the consent view that onUIReady put on screen.
            spConsentLib.removeView(view);
        }

        @Override
        public void onUIReady(View view) {
            Log.d(TAG, "onUIReady()");
            spConsentLib.showView(view);
        }

    }
}
