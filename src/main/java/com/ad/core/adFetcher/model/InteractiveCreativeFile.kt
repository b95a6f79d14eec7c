package com.ad.core.adFetcher.model

class InteractiveCreativeFile {
    var type: String? = null
    var apiFramework: String? = null
    var variableDuration: Boolean? = null
    var value: String = ""
    var xmlString: String? = null
}
