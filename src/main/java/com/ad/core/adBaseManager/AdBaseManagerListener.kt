package com.ad.core.adBaseManager

interface AdBaseManagerListener {
    fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent)
    fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent, error: Error)
}
