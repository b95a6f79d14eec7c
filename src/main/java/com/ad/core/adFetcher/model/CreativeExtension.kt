package com.ad.core.adFetcher.model

class CreativeExtension {
    var type: String? = null
    var value: String = ""
    var xmlString: String? = null
}
