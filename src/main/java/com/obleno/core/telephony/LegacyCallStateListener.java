/*
 * Adapts the older PhoneStateListener call-state callback to the SDK callback object, passing each
 * call-state code, boxed as an Integer, to that object's onCallStateChanged function.
 */
package com.obleno.core.telephony;

import android.telephony.PhoneStateListener;

import com.ad.core.utils.phone.network.internal.OblenoTelephonyCallStateCallback;

public final class LegacyCallStateListener extends PhoneStateListener {
    public final OblenoTelephonyCallStateCallback callback;

    public LegacyCallStateListener(OblenoTelephonyCallStateCallback oblenoTelephonyCallStateCallback) {
        this.callback = oblenoTelephonyCallStateCallback;
    }

    @Override
    @kotlin.Deprecated(message = "")
    public final void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        // The phone number argument is dropped; only the state code reaches the callback.
        this.callback.getOnCallStateChanged$obleno_core_release().invoke(Integer.valueOf(state));
    }
}
