package com.ad.core.adManager

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdBaseManagerListener

interface AdManager : AdBaseManager {

    /** Configure AdManager */
    var adManagerSettings: AdManagerSettings?
    /** Sets the Listener object */
    fun setListener(listener: AdManagerListener)
    /**
     * The base-listener overload is a no-op here, so only the AdManagerListener overload registers
     * a listener.
     */
    override fun setListener(listener: AdBaseManagerListener) {}
    /** Prepares the ad instance */
    fun prepare()
    /** Starts playback */
    fun play()
    /** Resumes playback */
    fun resume()
    /** Pause the current playback */
    fun pause()
    /** Skips the current ad instance */
    override fun skipAd()
    /**
     * Has an empty default body; implementations that don't override it ignore the error.
     */
    fun skipAd(error: Error) {}
    /** Removes the AdManager listener */
    fun removeAdManagerListener()
    /** Resets the AdManager */
    fun reset()

}
