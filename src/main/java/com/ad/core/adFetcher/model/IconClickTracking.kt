package com.ad.core.adFetcher.model

class IconClickTracking {
    var id: String? = null
    var value: String? = null
    var xmlString: String? = null
}
