package com.ad.core.adFetcher.model

class Verification {
    var vendor: String? = null
    var javaScriptResources: MutableList<JavaScriptResource>? = null
    var executableResources: MutableList<String>? = null
    var trackingEvents: MutableList<Tracking>? = null
    var verificationParameters: String = ""
    var xmlString: String? = null
}
