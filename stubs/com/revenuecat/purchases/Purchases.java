// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the SDK's entry point. There is no billing store here: payments cannot be made, nothing is offered or bought, and every customer has no active entitlement (unpaid).
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.BillingFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Purchases {

    private static Purchases sharedInstance;
    private static LogLevel logLevel;

    private final Map<String, String> attributes = new HashMap<>();
    private String appUserID;

    private Purchases(PurchasesConfiguration configuration) {
        appUserID = configuration.appUserID;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases(configuration);
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) throw new IllegalStateException("Purchases is not configured");
        return sharedInstance;
    }

    /**
     * No billing store: payments cannot be made.
     */
    public static void canMakePayments(Context context, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public static void canMakePayments(Context context, List<BillingFeature> features, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    public void logIn(String appUserID, LogInCallback callback) {
        boolean created = !appUserID.equals(this.appUserID);
        this.appUserID = appUserID;
        callback.onReceived(unpaid(), created);
    }

    public void logOut() {
        appUserID = null;
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, "No billing store"));
    }

    public void getSubscriptionSkus(List<String> skus, GetStoreProductsCallback callback) {
        callback.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, "No billing store"));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        callback.onError(new PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "No billing store"), false);
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(unpaid());
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(unpaid());
    }

    private static CustomerInfo unpaid() {
        return new CustomerInfo(new EntitlementInfos(new HashMap<>()));
    }
}
