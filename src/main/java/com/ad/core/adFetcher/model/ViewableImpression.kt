package com.ad.core.adFetcher.model

class ViewableImpression {
    var viewableImpressionId: String? = null
    val viewable: MutableList<String> = ArrayList()
    val notViewable: MutableList<String> = ArrayList()
    val viewUndetermined: MutableList<String> = ArrayList()
    var xmlString: String? = null
}
