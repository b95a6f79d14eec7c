package com.ad.core.adBaseManager

import com.obleno.common.analytics.AnalyticsCustomData

/**
 * What every ad manager offers: its ads, the playhead of the current ad, analytics custom data,
 * a listener, an adapter and skipping the current ad.
 */
interface AdBaseManager {
    val ads: List<AdData>
    val currentTime: Double
    var analyticsCustomData: AnalyticsCustomData?
    fun setListener(listener: AdBaseManagerListener)
    fun removeAdBaseManagerListener()
    fun setAdapter(adapter: AdBaseManagerAdapter)
    fun removeAdBaseManagerAdapter()
    fun skipAd()
}
