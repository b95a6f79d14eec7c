/*
 * Receives data-connection changes through the TelephonyCallback API and reports each network type
 * to a DataConnectionHolder, as LegacyDataConnectionListener does.
 */
package com.obleno.core.telephony;

import android.telephony.TelephonyCallback;

public final class TelephonyDataConnectionListener extends TelephonyCallback implements TelephonyCallback.DataConnectionStateListener {
    public final DataConnectionHolder holder;

    public TelephonyDataConnectionListener(DataConnectionHolder dataConnectionHolder) {
        this.holder = dataConnectionHolder;
    }

    @Override
    public final void onDataConnectionStateChanged(int state, int networkType) {
        // The state argument is not used.
        this.holder.onNetworkTypeChanged.invoke(Integer.valueOf(networkType));
    }
}
