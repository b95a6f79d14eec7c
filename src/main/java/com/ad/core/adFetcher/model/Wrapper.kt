package com.ad.core.adFetcher.model

/** A VAST Wrapper: the tag URI of the next document plus the impressions, creatives and extensions it adds. */
class Wrapper {
    var adSystem: AdSystem? = null
    var vastAdTagUri: String? = null
    var errors: MutableList<String>? = null
    var impressions: MutableList<Impression> = ArrayList()
    var creatives: MutableList<Creative>? = null
    var extensions: MutableList<VastExtension>? = null
    var adVerifications: MutableList<Verification>? = null
    var xmlString: String? = null
}
