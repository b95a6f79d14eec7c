package com.ad.core.cache

/** Which media file of an ad is chosen: the highest or lowest bit rate, or one fitting the connection. */
enum class AssetQuality {
    HIGH,
    LOW,
    AUTO
}
