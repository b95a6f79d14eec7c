package com.welredor.android.ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.welredor.android.Welredor

/**
 * Builds an Ad Manager request that carries the user's Welredor targeting.
 */
class WelredorAdManagerAdRequestBuilder(private val welredor: Welredor) {
    fun build(): AdManagerAdRequest = AdManagerAdRequest.Builder().buildWithWelredorTargeting(welredor)
}
