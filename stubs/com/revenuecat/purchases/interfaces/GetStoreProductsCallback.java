// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the answer to a product query.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.List;

public interface GetStoreProductsCallback {
    void onReceived(List<StoreProduct> storeProducts);

    void onError(PurchasesError error);
}
