package com.ad.core.adFetcher.model

class InLine(
    adServingId: String? = null,
    var adSystem: AdSystem? = null,
    adTitle: String? = null,
    var description: String? = null,
    var survey: String? = null,
    var errors: MutableList<String>? = null,
    var categories: MutableList<String>? = null,
    var expires: Int? = null,
    var viewableImpression: ViewableImpression? = null,
    var advertiser: Advertiser? = null,
    var pricing: Pricing? = null,
    var extensions: MutableList<VastExtension>? = null,
    var creatives: MutableList<Creative> = ArrayList()
) {
    var adServingId: String = adServingId ?: ""
    var adTitle: String = adTitle ?: ""
    var adVerifications: MutableList<Verification>? = null
    var impressions: MutableList<Impression> = ArrayList()
    var xmlString: String? = null
}
