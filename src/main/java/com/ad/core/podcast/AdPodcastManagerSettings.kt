/*
 * Holds the four options an AdPodcastManager reads at construction, and the Builder fills them in
 * step by step. Each Builder method stores one value and returns the same Builder, so calls can be
 * chained before build() copies the current values into a new settings object.
 */
package com.ad.core.podcast

import com.obleno.common.AdPlayer

/**
 * Calling this constructor directly skips the Builder's defaults, so every argument must be given.
 */
class AdPodcastManagerSettings constructor(
        adPlayer: AdPlayer?,
        conditions: Set<DownloadCondition>?,
        automaticallySecureConnectionForAdURL : Boolean,
        automaticallyManageAudioFocus : Boolean
) {
    /**
     * When null, AdPodcastManager creates its own InternalAdPlayer. A supplied player instead gets
     * its enqueue and cache hints set to false.
     */
    val adPlayerInstance: AdPlayer?
    val conditions: Set<DownloadCondition>?
    val automaticallySecureConnectionForAdURL : Boolean
    val automaticallyManageAudioFocus : Boolean

    class Builder {
        var adPlayerInstance: AdPlayer? = null
            private set
        /**
         * Passed on to AdDownloadManager and stays null unless withDownloadConditions is called.
         */
        var conditions: Set<DownloadCondition>? = null
            private set
        /**
         * Defaults to true, the same value AdPodcastManager falls back to when it gets no
         * settings.
         */
        var automaticallySecureConnectionForAdURL : Boolean = true
            private set
        var automaticallyManageAudioFocus : Boolean = false
            private set

        fun adPlayerInstance(adsPlayerInstance: AdPlayer): Builder {
            this.adPlayerInstance = adsPlayerInstance
            return this
        }

        fun withDownloadConditions(conditions: Set<DownloadCondition>): Builder {
            this.conditions = conditions
            return this
        }

        fun automaticallySecureConnectionForAdURL(isEnabled : Boolean): Builder {
            automaticallySecureConnectionForAdURL = isEnabled
            return this
        }

        fun automaticallyManageAudioFocus(automaticallyManageAudioFocus : Boolean): Builder {
            this.automaticallyManageAudioFocus = automaticallyManageAudioFocus
            return this
        }


        /**
         * The Builder keeps its values, so repeated calls give equal but separate settings
         * objects.
         */
        fun build(): AdPodcastManagerSettings {
            return AdPodcastManagerSettings(adPlayerInstance, conditions, automaticallySecureConnectionForAdURL, automaticallyManageAudioFocus)
        }
    }

    init {
        this.adPlayerInstance = adPlayer
        this.conditions = conditions
        this.automaticallySecureConnectionForAdURL = automaticallySecureConnectionForAdURL
        this.automaticallyManageAudioFocus = automaticallyManageAudioFocus
    }

    override fun toString(): String {
        return "AdPodcastManagerSettings (adPlayerInstance = ${adPlayerInstance}, conditions = ${conditions}" +
                ", automaticallySecureConnectionForAdURL = ${automaticallySecureConnectionForAdURL}" +
                ", automaticallyManageAudioFocus = ${automaticallyManageAudioFocus})"
    }

}
