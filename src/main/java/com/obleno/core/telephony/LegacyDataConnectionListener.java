/*
 * Bridges the older PhoneStateListener data-connection callback to a DataConnectionHolder, passing
 * on only the network type.
 */
package com.obleno.core.telephony;

import android.telephony.PhoneStateListener;

public final class LegacyDataConnectionListener extends PhoneStateListener {
    public final DataConnectionHolder holder;

    public LegacyDataConnectionListener(DataConnectionHolder dataConnectionHolder) {
        this.holder = dataConnectionHolder;
    }

    @Override
    @kotlin.Deprecated(message = "")
    public final void onDataConnectionStateChanged(int state, int networkType) {
        super.onDataConnectionStateChanged(state, networkType);
        // The connection state is ignored; only networkType, boxed as an Integer, goes to the
        // holder's onNetworkTypeChanged function.
        this.holder.onNetworkTypeChanged.invoke(Integer.valueOf(networkType));
    }
}
