package com.ad.core.adFetcher.model

class Advertiser {
    var id: String? = null
    var value: String = ""
    var xmlString: String? = null
}
