// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the stores an entitlement comes from.
package com.revenuecat.purchases;

public enum Store {
    PLAY_STORE
}
