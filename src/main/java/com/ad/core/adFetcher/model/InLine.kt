package com.ad.core.adFetcher.model

class InLine {
    var adServingId: String = ""
    var adSystem: AdSystem? = null
    var adTitle: String = ""
    var description: String? = null
    var survey: String? = null
    var errors: MutableList<String>? = null
    var categories: MutableList<String>? = null
    var expires: Int? = null
    var viewableImpression: ViewableImpression? = null
    var advertiser: Advertiser? = null
    var pricing: Pricing? = null
    var extensions: MutableList<VastExtension>? = null
    var adVerifications: MutableList<Verification>? = null
    var impressions: MutableList<Impression> = ArrayList()
    var creatives: MutableList<Creative> = ArrayList()
    var xmlString: String? = null
}
