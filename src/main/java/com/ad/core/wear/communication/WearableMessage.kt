package com.ad.core.wear.communication

import kotlinx.serialization.Serializable

/**
 * A message for a watch, sent as JSON: it names the detector it concerns.
 */
@Serializable
open class WearableMessage(val detectorName: String)
