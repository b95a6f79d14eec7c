package com.ad.core.adFetcher.model

class CompanionAds(
    var required: String? = null,
    var companionList: MutableList<CompanionVast> = ArrayList(),
    var xmlString: String? = null
)
