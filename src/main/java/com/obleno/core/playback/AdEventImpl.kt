package com.obleno.core.playback

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdDataForModules

/**
 * Plain event carrier. The ad may be null, and extraAdData defaults to null rather than an empty
 * map.
 */
class AdEventImpl(
        override val type: AdEvent.Type,
        @Suppress("MemberVisibilityCanBePrivate") override val ad: AdDataForModules?,
        override val extraAdData: Map<String, Any>? = null
) : AdEvent
