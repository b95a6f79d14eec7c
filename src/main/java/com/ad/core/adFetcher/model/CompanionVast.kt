package com.ad.core.adFetcher.model

class CompanionVast(
    var id: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    var adSlotId: String? = null,
    var staticResources: MutableList<String>? = null,
    var iFrameResources: MutableList<String>? = null,
    var htmlResources: MutableList<String>? = null,
    var companionClickThrough: String? = null,
    var companionClickTracking: MutableList<IconClickTracking>? = null,
    var trackingEvents: MutableList<Tracking>? = null
) {
    var xmlString: String? = null
}
