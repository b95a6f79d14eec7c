package com.ad.core.adFetcher.model

class JavaScriptResource {
    var apiFramework: String? = null
    var browserOptional: Boolean? = null
    var value: String = ""
    var xmlString: String? = null
}
