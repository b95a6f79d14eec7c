// Stand-in for Play services common's ConnectionResult (not served by any reachable registry):
// only the member this project reads.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
