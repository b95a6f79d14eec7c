package com.ad.core.analytics

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdData
import com.ad.core.module.AdDataForModules

/**
 * The parameters the managers' analytics events carry: the SDK defaults, the manager and, when an
 * ad is given, what identifies that ad. Entries of extraParams are added last.
 */
fun defaultAnalyticsParams(adBaseManager: AdBaseManager?, adData: AdData?, extraParams: Map<String, Any>?): Map<String, Any> {
    val params = mutableMapOf<String, Any>()
    com.obleno.common.analytics.defaultAnalyticsParams().forEach { (key, value) -> params[key] = value }
    adBaseManager?.let { params["adManager"] = it.javaClass.simpleName }
    adData?.let { ad ->
        ad.id?.let { params["adId"] = it }
        params["adType"] = ad.adType.rawValue
        ad.mediaUrlString?.let { params["mediaUrl"] = it }
        (ad as? AdDataForModules)?.inlineAd?.inLine?.adSystem?.value?.let { params["adSystem"] = it }
    }
    extraParams?.let { params.putAll(it) }
    return params
}

fun AdBaseManager?.defaultAnalyticsParams(adData: AdData?): Map<String, Any> =
    defaultAnalyticsParams(this, adData, null)
