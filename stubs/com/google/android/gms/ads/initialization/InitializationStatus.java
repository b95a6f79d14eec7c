// Stand-in for Play services ads' InitializationStatus (Play services cannot run here): no ad
// adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{adapters=[]}";
    }
}
