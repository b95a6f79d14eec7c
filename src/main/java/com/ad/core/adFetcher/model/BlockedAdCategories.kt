package com.ad.core.adFetcher.model

class BlockedAdCategories {
    var authority: String? = null
    var value: String = ""
    var xmlString: String? = null
}
