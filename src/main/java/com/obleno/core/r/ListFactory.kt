package com.obleno.core.r

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.VastFetcher
import com.ad.core.module.AdDataForModules
import com.ad.core.streaming.AdStreamManager
import com.obleno.common.analytics.AnalyticsLifecycle

/**
 * Runs once the advertising settings are known: fetches the VAST of an ad the stream announced
 * (over https unless the manager was told otherwise) and inserts its first ad into the ad break;
 * when the fetch gives none, the announced ad goes in as it is, with its identifier.
 */
internal class ListFactory(
    private val manager: AdStreamManager,
    private val url: String,
    private val ad: AdDataImpl,
    private val adIdentifier: String?,
    private val offset: Double,
    private val timestamp: Long
) : (String, Boolean) -> Unit {

    override fun invoke(advertisingId: String, isLimitedAdTracking: Boolean) {
        val adUrl = if (manager.automaticallySecureConnectionForAdURL) url.replaceFirst("http://", "https://") else url
        VastFetcher.fetch(adUrl) { ads, _, _, _ ->
            Handler(Looper.getMainLooper()).post { insert(ads?.firstOrNull()) }
        }
    }

    private fun insert(fetched: AdDataForModules?) {
        val insertedAd = fetched ?: ad
        if (adIdentifier != null) (insertedAd as? AdDataImpl)?.id = adIdentifier
        manager.adBreakManager?.also {
            if (it.analyticsLifecycle == null) {
                it.analyticsLifecycle = AnalyticsLifecycle(it.analyticsCustomData)
            }
            it.insertAd(insertedAd, offset, timestamp, false)
        }
    }
}
