// Stand-in for Play services ads' AdManagerInterstitialAdLoadCallback (Play services cannot run
// here): told whether an interstitial loaded; here it never does.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
