package com.obleno.core.event

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleEvent

class AdManagerModuleEvent(
    override val type: AdEvent.Type,
    override val adBaseManagerForModules: AdBaseManagerForModules,
    override val ad: AdDataForModules? = null,
    override val extraAdData: Map<String, Any>? = null,
    override val error: Error? = null
) : ModuleEvent
