package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManagerListener

/**
 * Listens to a manager's ad events and to the module events it sends.
 */
interface AdManagerModuleListener : AdBaseManagerListener {
    fun onModuleEventReceived(adBaseManagerForModules: AdBaseManagerForModules, event: ModuleEvent)
}
