package com.ad.core.adFetcher.model

class VastExtension {
    var type: String? = null
    var value: String = ""
    var adVerifications: MutableList<Verification>? = null
    var adContext: String? = null
    var companionZoneId: String? = null
    var position: String? = null
    var xmlString: String? = null
}
