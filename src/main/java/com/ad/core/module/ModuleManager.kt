/*
 * Fans out ad-manager and module events to every registered ModuleConnector. When an ad manager is
 * created, this object registers as that manager's module listener and hands the manager to each
 * current connector. After that it receives the manager's ad events, keeps only those from
 * managers exposing AdBaseManagerForModules whose ad is absent or module-aware, and rewraps each
 * one as an AdManagerModuleEvent. Every read and write of the connector list happens while holding
 * the list's lock, so connectors are called under it.
 */
package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdEvent
import com.obleno.core.adbreak.AdBreakManager
import com.obleno.core.breakmanager.DefaultAdBreakManager
import com.obleno.core.event.AdManagerModuleEvent
import com.obleno.core.manager.AdPlaylistManager

object ModuleManager : AdManagerModuleListener {

    internal val moduleContainerList: ArrayList<ModuleConnector> = arrayListOf()

    fun add(module: ModuleConnector) {
        synchronized(this.moduleContainerList) {
            // Duplicates are detected with equals, so a connector already present is not added a
            // second time.
            if (this.moduleContainerList.find { it == module } == null) {
                this.moduleContainerList.add(module)
            }
        }
    }

    fun remove(module: ModuleConnector) {
        synchronized(this.moduleContainerList) {
            // Drops every entry equal to module. The list is rebuilt in place so the same object,
            // which is also the lock, stays in use.
            val remainingModules = this.moduleContainerList.filterNot { it == module }
            this.moduleContainerList.clear()
            this.moduleContainerList.addAll(remainingModules)
        }
    }

    fun removeAll() {
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.clear()
        }
    }

    /**
     * Resets to an empty list, exactly like removeAll.
     */
    fun initialize() {
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.clear()
        }
    }

    /**
     * Listener registration comes first, so later events from this manager reach connectors added
     * afterwards. Those late connectors are never handed this manager, though.
     */
    internal fun adManagerCreatedWith(adManager: AdPlaylistManager) {
        adManager.adManagerModuleListeners.add(this)
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                it.onReceivedAdBaseManagerForModules(adManager)
            }
        }
    }

    /**
     * Same steps as for the playlist manager; the overload is chosen by the argument's static
     * type.
     */
    internal fun adBaseManagerCreatedWith(adBreakManager: DefaultAdBreakManager) {
        adBreakManager.adManagerModuleListeners.add(this)
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                it.onReceivedAdBaseManagerForModules(adBreakManager)
            }
        }
    }

    internal fun adBaseManagerCreatedWith(adPodcastBreakManager: AdBreakManager) {
        adPodcastBreakManager.adManagerModuleListeners.add(this)
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                it.onReceivedAdBaseManagerForModules(adPodcastBreakManager)
            }
        }
    }

    /**
     * Broadcasts a module-originated event to every registered connector.
     */
    internal fun sendModuleEvent(moduleEvent: ModuleEvent) {
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                it.onEventReceived(moduleEvent)
            }
        }
    }

    override fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent) {
        if (adBaseManager !is AdBaseManagerForModules) {
            return
        }
        // Events about ads that are not module ads are not forwarded
        val ad = event.ad
        // An event with no ad still passes and is forwarded with ad set to null.
        if (ad != null && ad !is AdDataForModules) {
            return
        }
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                // Each connector gets its own event object, carrying extraAdData but no error.
                val eventReceived = AdManagerModuleEvent(
                    type = event.type,
                    adBaseManagerForModules = adBaseManager,
                    ad = event.ad as? AdDataForModules,
                    extraAdData = event.extraAdData
                )
                it.onEventReceived(eventReceived)
            }
        }
    }

    override fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent, error: Error) {
        if (adBaseManager !is AdBaseManagerForModules) {
            return
        }
        // Events about ads that are not module ads are not forwarded
        val ad = event.ad
        if (ad != null && ad !is AdDataForModules) {
            return
        }
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                // Error events carry the error and no extraAdData.
                val eventReceived = AdManagerModuleEvent(
                    type = event.type,
                    adBaseManagerForModules = adBaseManager,
                    ad = event.ad as? AdDataForModules,
                    error = error
                )
                it.onEventReceived(eventReceived)
            }
        }
    }

    /**
     * Module events are passed on unchanged, and the manager argument is not used.
     */
    override fun onModuleEventReceived(
        adBaseManagerForModules: AdBaseManagerForModules,
        event: ModuleEvent
    ) {
        synchronized(this.moduleContainerList) {
            this.moduleContainerList.forEach {
                it.onEventReceived(event)
            }
        }
    }
}
