// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the customer's entitlements as the billing store reports them.
package com.revenuecat.purchases;

public class CustomerInfo {

    private final EntitlementInfos entitlements;

    public CustomerInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
