// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): a price: its text and amount in millionths.
package com.revenuecat.purchases.models;

public class Price {

    private final String formatted;
    private final long amountMicros;

    public Price(String formatted, long amountMicros) {
        this.formatted = formatted;
        this.amountMicros = amountMicros;
    }

    public String getFormatted() {
        return formatted;
    }

    public long getAmountMicros() {
        return amountMicros;
    }
}
