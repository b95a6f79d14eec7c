// Stand-in for Play services cast's Cast (not served by any reachable registry): only the message
// callback type this project implements.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
