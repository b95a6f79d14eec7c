package com.ad.core.adFetcher.model

class Creative(
    var id: String? = null,
    var adId: String? = null,
    var sequence: Int? = null,
    var apiFramework: String? = null,
    var universalAdId: String? = null,
    var universalAdIdRegistry: String? = null,
    var linear: Linear? = null,
    var creativeExtensions: MutableList<CreativeExtension>? = null,
    var companionAds: CompanionAds? = null
) {
    var xmlString: String? = null
}
