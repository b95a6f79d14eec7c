// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): a package of an offering: its kind and product.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

public class Package {

    private final PackageType packageType;
    private final StoreProduct product;

    public Package(PackageType packageType, StoreProduct product) {
        this.packageType = packageType;
        this.product = product;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public StoreProduct getProduct() {
        return product;
    }
}
