package com.ad.core.adFetcher.model

class IconClicks {
    var iconClickThrough: String = ""
    var iconClickTrackingList: MutableList<IconClickTracking>? = null
    var xmlString: String? = null
}
