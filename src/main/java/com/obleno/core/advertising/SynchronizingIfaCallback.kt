package com.obleno.core.advertising

import com.ad.core.AdvertisementSettings

/**
 * Wraps the caller's callback and updates the synchronized cache of [AdvertisementSettings]
 * before forwarding.
 */
internal class SynchronizingIfaCallback(
    private val callback: (String, Boolean, AdvertisementSettings.IfaType) -> Unit
) : Function3<String, Boolean, AdvertisementSettings.IfaType, Unit> {
    override fun invoke(adId: String, limited: Boolean, ifaType: AdvertisementSettings.IfaType) {
        // The cache is updated before the callback so that the callback sees the new values.
        AdvertisementSettings.updateSynchronizedCache(adId, limited, ifaType)
        callback(adId, limited, ifaType)
    }
}
