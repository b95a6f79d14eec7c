package com.ad.core.adBaseManager

import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.Advertiser
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.VastExtension

/** One ad as an app sees it. */
interface AdData {
    val id: String?
    val adType: Ad.AdType
    val adFormat: AdFormat
    val mediaUrlString: String?
    val duration: Double?
    val skipOffset: Double?
    val width: Int?
    val height: Int?
    val hasCompanion: Boolean
    val adParameters: AdParameters?
    val advertiser: Advertiser?
    val pricing: Pricing?
    val extensions: List<VastExtension>
    val creativeExtensions: List<CreativeExtension>
    val allCompanions: List<CompanionVast>
}
