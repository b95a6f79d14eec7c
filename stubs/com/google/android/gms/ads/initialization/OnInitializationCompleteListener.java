// Stand-in for Play services ads' OnInitializationCompleteListener (Play services cannot run here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
