package com.ad.core.adBaseManager

/** What every ad manager offers: a listener, an adapter and skipping the current ad. */
interface AdBaseManager {
    fun setListener(listener: AdBaseManagerListener)
    fun removeAdBaseManagerListener()
    fun setAdapter(adapter: AdBaseManagerAdapter)
    fun removeAdBaseManagerAdapter()
    fun skipAd()
}
