package com.ad.core.video

import android.view.View

/**
 * A view drawn over the ad video on purpose (controls, a close button...), declared so that it
 * does not count against the video's visibility.
 */
class AdVideoFriendlyObstruction(
    val view: View,
    val purpose: AdVideoFriendlyObstructionPurpose,
    val detailedReason: String? = null
)

enum class AdVideoFriendlyObstructionPurpose(val stringValue: String) {
    VIDEO_CONTROLS("videoControls"),
    CLOSE_AD("closeAd"),
    NOT_VISIBLE("notVisible"),
    OTHER("other")
}
