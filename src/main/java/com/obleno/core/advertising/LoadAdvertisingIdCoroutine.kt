/*
 * Resolves the advertising ID in three stages (Google Play services, then the device's secure
 * settings, then a local fallback ID), writes the result to the AdvertisementSettings cache, and
 * then delivers it to the callback on the main thread. If AdSDK.applicationContext is null, no
 * lookup runs, and the defaults (empty ID, not limited, UNKNOWN) are cached and delivered.
 */
package com.obleno.core.advertising

import android.provider.Settings

import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadAdvertisingIdCoroutine(
    private val callback: (String, Boolean, AdvertisementSettings.IfaType) -> Unit
) {
    suspend fun load() {
        var advertisingId = ""
        var limitedTracking = false
        var ifaType = AdvertisementSettings.IfaType.UNKNOWN
        val context = AdSDK.applicationContext
        context?.let { ctx ->
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
                limitedTracking = advertisingIdInfo.isLimitAdTrackingEnabled
                advertisingId = advertisingIdInfo.id ?: ""
                ifaType = AdvertisementSettings.IfaType.GOOGLE_PLAY_SERVICES
            } catch (ignored: Exception) {
            }
            try {
                // The settings lookup runs only when the Play services stage threw, because
                // ifaType then still holds UNKNOWN.
                if (ifaType != AdvertisementSettings.IfaType.GOOGLE_PLAY_SERVICES) {
                    limitedTracking = Settings.Secure.getInt(
                        ctx.getContentResolver(),
                        "limit_ad_tracking"
                    ) != 0
                    advertisingId = Settings.Secure.getString(ctx.getContentResolver(), "advertising_id")
                    ifaType = AdvertisementSettings.IfaType.AMAZON_DEVICE
                }
            } catch (ignored: Settings.SettingNotFoundException) {
            }
            // An empty ID, for example a null ID from Play services, is replaced by the local ID
            // and marked RANDOM.
            if (advertisingId.isEmpty()) {
                advertisingId = AdvertisementSettings.localAdvertisingID
                ifaType = AdvertisementSettings.IfaType.RANDOM
            }
        }
        // The cache is written before the switch to Main, so code run by the callback already sees
        // the new values.
        AdvertisementSettings.updateSynchronizedCache(advertisingId, limitedTracking, ifaType)
        withContext(Dispatchers.Main) {
            callback(advertisingId, limitedTracking, ifaType)
        }
    }
}
