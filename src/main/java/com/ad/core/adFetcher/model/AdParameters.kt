package com.ad.core.adFetcher.model

class AdParameters {
    var xmlEncoded: Boolean? = null
    var value: String = ""
    var xmlString: String? = null
}
