// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the error codes the SDK reports.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    StoreProblemError, PurchaseNotAllowedError
}
