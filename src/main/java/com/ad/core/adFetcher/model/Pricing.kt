package com.ad.core.adFetcher.model

class Pricing {
    var model: String? = null
    var currency: String? = null
    var value: String = ""
    var xmlString: String? = null
}
