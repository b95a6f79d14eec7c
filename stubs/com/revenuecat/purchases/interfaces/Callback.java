// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): a callback with one result.
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T result);
}
