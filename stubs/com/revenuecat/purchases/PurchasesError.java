// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): an error with its code
// and message.
package com.revenuecat.purchases;

public class PurchasesError {

    private final PurchasesErrorCode code;
    private final String message;

    public PurchasesError(PurchasesErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public PurchasesErrorCode getCode() {
        return code;
    }
}
