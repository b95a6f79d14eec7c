package com.ad.core.module

import com.ad.core.adBaseManager.AdEvent

/**
 * An ad event as the modules see it: with the manager it came from, and the error for error
 * events.
 */
interface ModuleEvent {
    val type: AdEvent.Type
    val adBaseManagerForModules: AdBaseManagerForModules
    val ad: AdDataForModules?
    val extraAdData: Map<String, Any>?
    val error: Error?
}
