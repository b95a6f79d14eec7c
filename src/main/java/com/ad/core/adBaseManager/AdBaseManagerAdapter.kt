package com.ad.core.adBaseManager

/** Lets an app decide, per ad, whether the manager fires its events for it. */
interface AdBaseManagerAdapter {
    fun isAdFiringEnabled(adBaseManager: AdBaseManager, adData: AdData): Boolean = true
}
