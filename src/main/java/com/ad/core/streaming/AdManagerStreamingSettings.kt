package com.ad.core.streaming

import com.obleno.common.AdPlayer

/**
 * Settings of a stream manager; use Builder to get the defaults.
 */
class AdManagerStreamingSettings private constructor(
    val adPlayerInstance: AdPlayer?,
    val enqueueEnabled: Boolean,
    val videoViewId: Int?,
    val automaticallySecureConnectionForAdURL: Boolean,
    val automaticallyManageAudioFocus: Boolean
) {
    class Builder {
        var adPlayerInstance: AdPlayer? = null
            private set
        var enqueueEnabled: Boolean = false
            private set
        var videoViewId: Int? = null
            private set
        var automaticallySecureConnectionForAdURL: Boolean = true
            private set
        var automaticallyManageAudioFocus: Boolean = false
            private set

        fun adPlayerInstance(adPlayerInstance: AdPlayer) = apply { this.adPlayerInstance = adPlayerInstance }
        fun enqueueEnabled(enqueueEnabled: Boolean) = apply { this.enqueueEnabled = enqueueEnabled }
        fun videoViewId(videoViewId: Int) = apply { this.videoViewId = videoViewId }
        fun automaticallySecureConnectionForAdURL(isEnabled: Boolean) = apply { this.automaticallySecureConnectionForAdURL = isEnabled }
        fun automaticallyManageAudioFocus(isEnabled: Boolean) = apply { this.automaticallyManageAudioFocus = isEnabled }

        fun build() = AdManagerStreamingSettings(
            adPlayerInstance,
            enqueueEnabled,
            videoViewId,
            automaticallySecureConnectionForAdURL,
            automaticallyManageAudioFocus
        )
    }
}
