package com.ad.core.adFetcher.model

class Linear {
    var skipoffset: String? = null
    var adParameters: AdParameters? = null
    var mediaFiles: MediaFiles? = null
    var duration: Double? = null
    var videoClicks: VideoClicks? = null
    var trackingEvents: MutableList<Tracking>? = null
    var icons: MutableList<VastIcon>? = null
    var xmlString: String? = null
}
