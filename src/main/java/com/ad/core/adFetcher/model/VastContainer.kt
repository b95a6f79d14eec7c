package com.ad.core.adFetcher.model

/** A parsed VAST document: its version, its ads and its top-level error URLs. */
class VastContainer {
    var version: String? = null
    val ads: MutableList<Ad> = ArrayList()
    val errors: MutableList<String> = ArrayList()
    var xmlString: String? = null
}
