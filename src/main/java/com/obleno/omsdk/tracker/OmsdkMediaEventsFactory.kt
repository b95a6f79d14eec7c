/*
 * Builds an OmsdkMediaEvents for an AdSession by creating the media events object from that
 * session and wrapping it.
 */
package com.obleno.omsdk.tracker

import com.obleno.omsdk.adsession.AdSession
import com.obleno.omsdk.media.MediaEvents

object OmsdkMediaEventsFactory {
    fun create(adSession: AdSession): OmsdkMediaEvents {
        return OmsdkMediaEvents(provideMediaEvents(adSession))
    }

    fun provideMediaEvents(adSession: AdSession): MediaEvents = MediaEvents.createMediaEvents(adSession)
}
