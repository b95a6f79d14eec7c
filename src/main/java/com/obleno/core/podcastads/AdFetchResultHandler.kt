/*
 * Adapts the ad fetcher's four-argument result to a two-argument callback carrying the first ad's
 * parameters and inline ad.
 */
package com.obleno.core.podcastads

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.InLine
import com.ad.core.module.AdDataForModules

class AdFetchResultHandler(private val callback: (AdParameters?, InLine?) -> Unit) :
    (List<AdDataForModules>?, Map<String, String?>?, Error?, String?) -> Unit {
    override fun invoke(
        vastResult: List<AdDataForModules>?,
        vastPropertyMap: Map<String, String?>?,
        error: Error?,
        contentUUID: String?
    ) {
        // An error, a null list or an empty list all report (null, null); the property map and
        // content id are not read.
        if (error == null && vastResult != null && vastResult.isNotEmpty()) {
            callback(vastResult.firstOrNull()?.adParameters, vastResult.firstOrNull()?.inlineAd?.inLine)
        } else {
            callback(null, null)
        }
    }
}
