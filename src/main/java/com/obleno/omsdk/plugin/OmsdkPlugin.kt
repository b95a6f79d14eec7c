package com.obleno.omsdk.plugin

import com.obleno.omsdk.tracker.OmsdkTracker

/**
 * Holds the OMSDK model the event listener reports to; null until initialized, and again after
 * uninitialize.
 */
object OmsdkPlugin {
    @JvmStatic
    var omsdkModel: OmsdkTracker? = null

    fun initialize() {
        if (omsdkModel == null) {
            omsdkModel = OmsdkTracker()
        }
    }

    fun uninitialize() {
        omsdkModel?.finishOmsdkTracking()
        omsdkModel = null
    }
}
