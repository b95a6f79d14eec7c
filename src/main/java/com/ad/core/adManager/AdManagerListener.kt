package com.ad.core.adManager

import com.ad.core.adBaseManager.AdEvent

interface AdManagerListener {
    fun onEventReceived(adManager: AdManager, event: AdEvent)
    fun onEventErrorReceived(adManager: AdManager, event: AdEvent, error: Error)
}
