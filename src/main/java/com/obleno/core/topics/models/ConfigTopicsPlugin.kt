/*
 * Holds the topics module settings, with Moshi adapter generation enabled. The defaults are
 * disabled, observation recording on, a 7200-second session lifetime and the OVERRIDE cache type.
 */
package com.obleno.core.topics.models

import com.ad.core.module.ModuleLifecycleConfig
import com.obleno.core.topics2.MergeType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigTopicsPlugin(override val enabled: Boolean = false,
                              val shouldRecordObservation: Boolean = true,
                              val sessionLifetime: Long = 60 * 60 * 2,
                              val cacheType: MergeType = MergeType.OVERRIDE) : ModuleLifecycleConfig
