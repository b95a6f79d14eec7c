// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the kinds of package an offering holds.
package com.revenuecat.purchases;

public enum PackageType {
    MONTHLY, ANNUAL
}
