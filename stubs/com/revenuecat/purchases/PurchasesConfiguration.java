// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the SDK's configuration: API key and app user id.
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {

    final String apiKey;
    final String appUserID;

    private PurchasesConfiguration(String apiKey, String appUserID) {
        this.apiKey = apiKey;
        this.appUserID = appUserID;
    }

    public static class Builder {

        private final String apiKey;
        private String appUserID;

        public Builder(Context context, String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder appUserID(String appUserID) {
            this.appUserID = appUserID;
            return this;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(apiKey, appUserID);
        }
    }
}
