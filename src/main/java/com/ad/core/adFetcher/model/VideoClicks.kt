package com.ad.core.adFetcher.model

class VideoClicks {
    var clickThrough: IconClickTracking? = null
    var clickTrackingList: MutableList<IconClickTracking>? = null
    var customClicks: MutableList<IconClickTracking>? = null
    var xmlString: String? = null
}
