/*
 * Gathers a snapshot of SDK state from a FrameworkStore into string key/value pairs for debugging.
 * The values come from the registration and consent flags, saved preferences, a Gson-parsed TCF
 * record and the user metadata. Every value is turned into a string. The result is a new HashMap,
 * so its iteration order is not the order of insertion.
 */
package com.norrilor.serendipity.api.status;

import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.google.gson.Gson;

import app.store.FrameworkStore;

import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugStatus {
    public Map<String, String> getDebugStatus(FrameworkStore store) {

        final Map<String, String> status = new HashMap<>();

        // The version is a fixed literal, not read from the store.
        status.put("SDK Version", "5.5.2");
        status.put("SDK Initialised", String.valueOf(store.isFrameworkRegistered()));
        status.put("SDK Enabled", String.valueOf(store.isConsentGranted()));
        // A missing or blank token reads as "false".
        status.put("Cloud Token Present",
                String.valueOf(StringUtils.isNotBlank(store.prefs.getString("CLOUD_MESSAGING_TOKEN", ""))));
        // If the preference was never saved it reads as "true".
        status.put("SDK Ad Personalisation",
                String.valueOf(store.prefs.getBoolean("IS_AD_PERSONALISATION_GRANTED", true)));
        status.put("Subscription Level", getSubscriptionType(store));

        final Gson gson = new Gson();
        // Gson returns null for a null JSON string, so a missing TCF_DEFAULTS preference takes the
        // tcf == null branch.
        ResponseTcf tcf = gson.fromJson(store.prefs.getString("TCF_DEFAULTS", null), ResponseTcf.class);

        if (tcf == null) {
            status.put("TCF Resolved", "false");
            status.put("TCF Enabled", "false");
        } else {
            status.put("TCF Resolved", "true");
            // Only a result of exactly 3 gives "true"; for example, a value of 1 yields "false".
            status.put("TCF Enabled", String.valueOf(tcf.requiresTcf() == 3));
        }

        return status;
    }

    /**
     * Returns the metadata's "subscription" value, or "undefined" when the key is absent or
     * reading it as a string throws JSONException.
     */
    public String getSubscriptionType(FrameworkStore store) {
        JSONObject user = store.getUserMetadata();
        if (user.has("subscription")) {
            try {
                return user.getString("subscription");
            } catch (JSONException ignore) {
                return "undefined";
            }
        } else {
            return "undefined";
        }
    }
}
