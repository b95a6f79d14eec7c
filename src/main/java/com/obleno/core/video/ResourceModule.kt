package com.obleno.core.video

import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The video module: hands the events of managers that play for a video view id to the models of
 * the video views with that id.
 */
object ResourceModule : ModuleConnector {
    private val videoModels = CopyOnWriteArrayList<ListFactory>()

    internal fun register(videoModel: ListFactory) {
        videoModels.addIfAbsent(videoModel)
    }

    internal fun unregister(videoModel: ListFactory) {
        videoModels.remove(videoModel)
    }

    fun cleanup() {
        videoModels.clear()
    }

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {}

    override fun onEventReceived(event: ModuleEvent) {
        val videoViewId = event.adBaseManagerForModules.videoViewId ?: return
        for (videoModel in videoModels) {
            if (videoModel.videoViewId == videoViewId) videoModel.onModuleEvent(event)
        }
    }
}
