/*
 * Configuration for an ad manager, created only through the nested Builder because the constructor
 * is private. Each builder method sets one value and returns the builder for chaining, and build
 * passes the current values into a new settings object. Until changed, a builder has no player, an
 * empty cache policy set, HIGH quality, enqueue on, audio focus management off and no view id, bit
 * rate or timeout.
 */
package com.ad.core.adManager

import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.obleno.common.AdPlayer

class AdManagerSettings private constructor(
    val adPlayerInstance: AdPlayer?,
    val cachePolicy: Set<CachePolicy>,
    val assetQuality: AssetQuality,
    val enqueueEnabled: Boolean,
    val videoViewId: Int?,
    val maxBitRate: Int?,
    val timeoutIntervalForResources: Double?,
    val automaticallyManageAudioFocus: Boolean
) {

    class Builder {
        var adPlayerInstance: AdPlayer? = null
            private set
        /**
         * Starts as a LinkedHashSet, so the casts in add and remove succeed, insertion order is
         * kept and adding a duplicate policy has no effect.
         */
        var cachePolicy: Set<CachePolicy> = LinkedHashSet()
            private set
        var assetQuality = AssetQuality.HIGH
            private set
        var enqueueEnabled: Boolean = true
            private set
        var videoViewId: Int? = null
            private set
        var maxBitRate: Int? = null
            private set
        var timeoutIntervalForResources: Double? = null
            private set
        var automaticallyManageAudioFocus: Boolean = false
            private set

        fun adPlayerInstance(adsPlayerInstance: AdPlayer) = apply { this.adPlayerInstance = adsPlayerInstance }
        fun assetQuality(assetQuality: AssetQuality) = apply { this.assetQuality = assetQuality }
        fun automaticallyManageAudioFocus(automaticallyManageAudioFocus: Boolean) = apply { this.automaticallyManageAudioFocus = automaticallyManageAudioFocus }
        fun enqueueEnabled(enqueueEnabled: Boolean) = apply { this.enqueueEnabled = enqueueEnabled }
        /**
         * Removing a policy that is not in the set leaves it unchanged.
         */
        fun removeCachePolicy(cachePolicy: CachePolicy) = apply {
            (this.cachePolicy as? MutableSet<CachePolicy>)?.remove(cachePolicy)
        }
        fun addCachePolicy(cachePolicy: CachePolicy) = apply {
            (this.cachePolicy as? MutableSet<CachePolicy>)?.add(cachePolicy)
        }
        fun videoViewId(vid: Int) = apply { this.videoViewId = vid }

        /*
            Limits playback to the requested bit rate; takes precedence over assetQuality
         */
        fun preferredMaxBitrate(bitrate: Int) = apply {
            // Only values above zero are stored; for 0 or -500 the message is printed and
            // maxBitRate keeps its earlier value, null by default.
            if(bitrate > 0) {
                this.maxBitRate = bitrate
                println("Setting bitrate will over shadow assetQuality settings")
            } else {
                println("Bitrate should be a positive non-zero number")
            }
        }

        /**
         * The value is stored as given, with no range check.
         */
        fun timeoutIntervalForResource(timeout: Double) = apply { this.timeoutIntervalForResources = timeout }

        /**
         * The builder's own cache policy set is passed in, so later add or remove calls on this
         * builder also change that set as seen by settings already built.
         */
        fun build() = AdManagerSettings(
            adPlayerInstance,
            cachePolicy,
            assetQuality,
            enqueueEnabled,
            videoViewId,
            maxBitRate,
            timeoutIntervalForResources,
            automaticallyManageAudioFocus
        )
    }

    override fun toString(): String {
        return "AdManagerSettings (" +
                "adPlayerInstance = $adPlayerInstance, " +
                "cachePolicy = $cachePolicy, " +
                "assetQuality = $assetQuality, " +
                "enqueueEnabled = $enqueueEnabled, " +
                "videoViewId = $videoViewId, " +
                "maxBitrate = $maxBitRate, " +
                "timeoutIntervalForResources = $timeoutIntervalForResources, " +
                "automaticallyManageAudioFocus = $automaticallyManageAudioFocus)"
    }
}
