// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the billing features a device may support.
package com.revenuecat.purchases.models;

public enum BillingFeature {
    SUBSCRIPTIONS
}
