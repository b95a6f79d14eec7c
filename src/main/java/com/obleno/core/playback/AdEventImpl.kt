/*
 * A plain AdEvent that carries an event type, with optional ad data and extra key-value data, all
 * fixed at construction.
 */
package com.obleno.core.playback

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdDataForModules

class AdEventImpl(
        override val type: AdEvent.Type,
        adDataForModules: AdDataForModules? = null,
        extraData: Map<String, Any>? = null
) : AdEvent {
    override val ad: AdDataForModules? = adDataForModules
    override val extraAdData: Map<String, Any>? = extraData
}
