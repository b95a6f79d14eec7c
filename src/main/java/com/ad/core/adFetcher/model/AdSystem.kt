package com.ad.core.adFetcher.model

class AdSystem {
    var version: String? = null
    var value: String = ""
    var xmlString: String? = null
}
