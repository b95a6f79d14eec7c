// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): a completed store purchase.
package com.revenuecat.purchases.models;

public class StoreTransaction {
}
