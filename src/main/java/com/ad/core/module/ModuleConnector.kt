package com.ad.core.module

/**
 * A module registered with ModuleManager: told of each manager created and of each module event.
 */
interface ModuleConnector {
    fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules)
    fun onEventReceived(event: ModuleEvent)
}
