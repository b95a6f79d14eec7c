package com.ad.core.adFetcher.model

/**
 * One VAST Ad element: its attributes and its InLine or Wrapper child.
 */
class Ad(
    var id: String? = null,
    var adType: String? = null,
    var sequence: Int? = null,
    var conditionalAd: Boolean? = null,
    var inLine: InLine? = null,
    var wrapper: Wrapper? = null
) {
    var xmlString: String? = null

    enum class AdType(val rawValue: String) {
        AUDIO("audio"),
        VIDEO("video")
    }

    /** The declared adType attribute as an AdType, null when absent or unknown. */
    fun adTypeEnumValue(): AdType? = AdType.values().firstOrNull { it.rawValue.equals(adType, ignoreCase = true) }
}
