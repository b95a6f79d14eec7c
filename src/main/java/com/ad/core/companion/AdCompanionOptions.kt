package com.ad.core.companion

/**
 * Options of the ad companion experience.
 * @param extraExposureTime seconds a companion stays shown after its ad ended; a negative value
 * or Double.MAX_VALUE keeps it until the next ad
 * @param optimizeCompanionDisplay whether companions are shown only where they fit
 */
class AdCompanionOptions(
    var extraExposureTime: Double = 0.0,
    var optimizeCompanionDisplay: Boolean = true
)
