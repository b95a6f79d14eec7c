package com.ad.core

import com.ad.core.adFetcher.model.Ad
import com.obleno.common.AdPlayer

/**
 * What the integrating app tells the SDK about its own content: the player that plays it and the
 * kind of ad it expects. The managers read it for macros while no ad is current.
 */
class IntegratorContext(var contentPlayer: AdPlayer? = null, var adType: Ad.AdType? = null)
