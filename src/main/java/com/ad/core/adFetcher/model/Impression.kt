package com.ad.core.adFetcher.model

class Impression {
    var impressionId: String? = null
    var value: String = ""
    var xmlString: String? = null
}
