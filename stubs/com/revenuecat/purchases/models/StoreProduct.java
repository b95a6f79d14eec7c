// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): a store product: its sku, billing period and price.
package com.revenuecat.purchases.models;

public class StoreProduct {

    private final String sku;
    private final Period period;
    private final Price price;

    public StoreProduct(String sku, Period period, Price price) {
        this.sku = sku;
        this.period = period;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public Period getPeriod() {
        return period;
    }

    public Price getPrice() {
        return price;
    }
}
