// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): one entitlement: whether it is active and which store granted it.
package com.revenuecat.purchases;

public class EntitlementInfo {

    private final boolean active;
    private final Store store;

    public EntitlementInfo(boolean active, Store store) {
        this.active = active;
        this.store = store;
    }

    public boolean isActive() {
        return active;
    }

    public Store getStore() {
        return store;
    }
}
