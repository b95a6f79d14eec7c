// Stand-in for Play services ads' FullScreenContentCallback (Play services cannot run here): what
// a shown full-screen ad reports. No ad is ever shown here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
