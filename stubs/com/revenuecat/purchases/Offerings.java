// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the offerings, with the current one.
package com.revenuecat.purchases;

public class Offerings {

    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
