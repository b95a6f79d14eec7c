// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): a billing period in ISO 8601 form (P1M...).
package com.revenuecat.purchases.models;

public class Period {

    private final String iso8601;

    public Period(String iso8601) {
        this.iso8601 = iso8601;
    }

    public String getIso8601() {
        return iso8601;
    }

    @Override
    public String toString() {
        return iso8601;
    }
}
