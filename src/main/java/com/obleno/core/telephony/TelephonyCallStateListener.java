/*
 * Receives call-state changes through the TelephonyCallback API and forwards each state code,
 * boxed as an Integer, to the same callback function that LegacyCallStateListener calls.
 */
package com.obleno.core.telephony;

import android.telephony.TelephonyCallback;

import com.ad.core.utils.phone.network.internal.OblenoTelephonyCallStateCallback;

public final class TelephonyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final OblenoTelephonyCallStateCallback callback;

    public TelephonyCallStateListener(OblenoTelephonyCallStateCallback oblenoTelephonyCallStateCallback) {
        this.callback = oblenoTelephonyCallStateCallback;
    }

    @Override
    public final void onCallStateChanged(int state) {
        // Unlike the PhoneStateListener variant, no phone number is delivered here.
        this.callback.getOnCallStateChanged$obleno_core_release().invoke(Integer.valueOf(state));
    }
}
