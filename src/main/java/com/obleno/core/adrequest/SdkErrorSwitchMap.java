/*
 * Ordinal-indexed switch table for SDKErrorCode: no-ads-or-VAST-errors is case 1, no-ads 2,
 * cancelled 3, and every other code reads 0.
 */
package com.obleno.core.adrequest;

import com.obleno.common.SDKError;

/**
 * WhenMappings
 */
public abstract class SdkErrorSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[SDKError.SDKErrorCode.values().length];
        $EnumSwitchMapping$0[SDKError.SDKErrorCode.NO_ADS_OR_ERRORS_IN_VAST.ordinal()] = 1;
        $EnumSwitchMapping$0[SDKError.SDKErrorCode.NO_ADS.ordinal()] = 2;
        $EnumSwitchMapping$0[SDKError.SDKErrorCode.REQUEST_CANCELED.ordinal()] = 3;
    }
}
