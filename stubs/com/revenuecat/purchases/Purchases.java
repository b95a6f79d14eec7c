// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the SDK's entry point. There is no billing store here: payments cannot be made; the store lists its premium products (a monthly and a yearly package with their prices), a purchase fails unless a test has approved it (approveNextPurchase), and a customer has no active entitlement (unpaid) but one an approved purchase granted.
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
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Purchases {

    private static Purchases sharedInstance;
    private static LogLevel logLevel;

    /** What the store lists: premium by the month and by the year. */
    private static final List<Package> offered = Arrays.asList(
            new Package(PackageType.MONTHLY, new StoreProduct("premium_monthly", new Period("P1M"), new Price("£3.99", 3990000))),
            new Package(PackageType.ANNUAL, new StoreProduct("premium_yearly", new Period("P1Y"), new Price("£39.99", 39990000))));
    /** The entitlement the next purchase grants; none: purchases fail. Only a test sets it. */
    private static String approvedEntitlement;

    private final Map<String, String> attributes = new HashMap<>();
    /** app user id -> the entitlements its purchases granted */
    private final Map<String, Map<String, EntitlementInfo>> granted = new HashMap<>();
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

    /** Lets the next purchase succeed and grant the entitlement (a test's own call). */
    public static void approveNextPurchase(String entitlement) {
        approvedEntitlement = entitlement;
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
        callback.onReceived(customerInfo(), created);
    }

    public void logOut() {
        appUserID = null;
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onReceived(new Offerings(new Offering(new ArrayList<>(offered))));
    }

    public void getSubscriptionSkus(List<String> skus, GetStoreProductsCallback callback) {
        callback.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, "No billing store"));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        if (approvedEntitlement == null || packageToPurchase == null || !offered.contains(packageToPurchase)) {
            callback.onError(new PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "No billing store"), false);
            return;
        }
        granted.computeIfAbsent(String.valueOf(appUserID), id -> new HashMap<>()).put(approvedEntitlement, new EntitlementInfo(true, Store.PLAY_STORE));
        approvedEntitlement = null;
        callback.onCompleted(new StoreTransaction(), customerInfo());
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(customerInfo());
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(customerInfo());
    }

    /** The current customer's entitlements: none (unpaid) but what an approved purchase granted. */
    private CustomerInfo customerInfo() {
        Map<String, EntitlementInfo> entitlements = granted.get(String.valueOf(appUserID));
        return new CustomerInfo(new EntitlementInfos(entitlements == null ? new HashMap<>() : new HashMap<>(entitlements)));
    }
}
