/*
 * Keeps one process-wide settings feed behind a lazily created instance, so every caller reads the
 * same loaded values. Callers can set HTTP credentials, call load to fill the feed, then read
 * string values by key, either directly or through fixed-key accessors. getCertificatePinner maps
 * a request URL to an OkHttp CertificatePinner by matching the URL's host against the feed's
 * pinning configs.
 */
package com.renvolia.framework.model.okhttp3;

import android.content.Context;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.CertificatePinner;

/**
 * SharedSettingsManager, singleton
 */
public class SharedSettingsManager {

    private static final String TAG = "SharedSettingsManager";

    private SharedSettingsFeed sharedSettingsFeed = new SharedSettingsFeed();

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static SharedSettingsManager instance = null;

    protected SharedSettingsManager() {
    }

    public static SharedSettingsManager getInstance() {
        if(instance == null) {
            instance = new SharedSettingsManager();
        }
        return instance;
    }

    public void setHTTPAuthorization(String username, String password) {
        sharedSettingsFeed.setHTTPAuthorization(username, password);
    }

    public void load(Context context, String url, int resourceId, boolean loadFromNetwork) {
        // Passes all four arguments to the feed and keeps the boolean it returns.
        latestSharedSettingsLoaded = sharedSettingsFeed.load(context, url, resourceId, loadFromNetwork);
    }

    /**
     * Holds the result of the most recent load call.
     */
    private boolean latestSharedSettingsLoaded = false;

    public String getValue(String key) {
        return sharedSettingsFeed.getValue(key);
    }

    public String getConfigUsername() {
        return sharedSettingsFeed.getValue("configUserName");
    }

    public String getConfigPassword() {
        return sharedSettingsFeed.getValue("configPassword");
    }

    public String getAimAnalyticsAccessKey() {
        return sharedSettingsFeed.getValue("aimAnalyticsAccessKey");
    }

    public String getAimAnalyticsSecretKey() {
        return sharedSettingsFeed.getValue("aimAnalyticsSecretKey");
    }

    /**
     * Returns the pinner of the first enabled config whose domain matches the host, or null when
     * none match, the URL cannot be parsed, or any other exception is thrown.
     */
    public CertificatePinner getCertificatePinner(String url) {

        try {

            // get domain
            URL urlObject = new URL(url);
            String domain = urlObject.getHost();

            // get pinning configs for the domain
            ArrayList<PinningConfigItem> pinningConfigs = sharedSettingsFeed.getPinningConfigs();
            if (pinningConfigs.size() > 0) {
                for (PinningConfigItem pinningConfig : pinningConfigs) {

                    // check the mode and skip disabled pinning configs
                    String pinningMode = pinningConfig.getPinningMode();
                    // The comparison is exact and case-sensitive, so any other mode string counts
                    // as enabled.
                    if (!pinningMode.equals("disabled")) {

                        // check whether the pinning config's domain name matches the domain
                        String pinningConfigDomainName = pinningConfig.getDomain();
                        // A leading '*' turns the rest into a suffix test: for "*.example.com" the
                        // suffix is ".example.com", so host "api.example.com" matches but
                        // "example.com" does not.
                        if (domain.equals(pinningConfigDomainName) || (pinningConfigDomainName.charAt(0) == '*' && domain.endsWith(pinningConfigDomainName.substring(1, pinningConfigDomainName.length())))) {
                            // The first match wins, so the order of configs in the feed decides
                            // between overlapping domains.
                            return pinningConfig.getCertificatePinner();
                        }
                    }
                }
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        // Null tells the caller that no pinning applies.
        return null;
    }
}
