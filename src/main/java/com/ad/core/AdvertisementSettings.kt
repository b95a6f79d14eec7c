/*
 * Looks up the advertising ID and limit-ad-tracking flag from Google Play services on an IO
 * coroutine, and falls back to a random UUID generated once per process.
 * getAdvertisingSettingsWithIfaType is the core path: it stores each result in a lock-guarded
 * cache and passes it to the callback. getAdvertisingSettings, start and
 * getCachedAdvertisingSuspendable wrap that path. getCachedAdvertising only reads the cache, which
 * holds the initial empty id, false and UNKNOWN until a lookup finishes.
 */
package com.ad.core

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdvertisementSettings {
    /**
     * These three fields are guarded by lock and written only through updateSynchronizedCache.
     */
    private var cachedId = ""
    private var cachedLimitAdTracking = false
    private var cachedIfaType = IfaType.UNKNOWN
    private val lock = Any()

    // Fallback identifier used when no platform advertising ID is available
    internal val localAdvertisingID: String by lazy { UUID.randomUUID().toString() }

    /**
     * All three values are written under one lock, so getCachedAdvertising never sees an id paired
     * with another lookup's flag or type.
     */
    internal fun updateSynchronizedCache(id: String, isLimitedAdTracking: Boolean, ifaType: IfaType) {
        synchronized(lock) {
            cachedId = id
            cachedLimitAdTracking = isLimitedAdTracking
            cachedIfaType = ifaType
        }
    }

    /**
     * Returns null when AdSDK has no context or the lookup throws; it does not touch the cache.
     */
    suspend fun getAdvertisingIdSync(): String? {
        val applicationContext = AdSDK.applicationContext ?: return null
        return withContext(Dispatchers.IO) {
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id
            } catch (e: Exception) {
                null
            }
        }
    }

    fun getAdvertisingSettings(completionBlock: (String, Boolean) -> Unit) {
        getAdvertisingSettingsWithIfaType { id, isLimitedAdTracking, _ ->
            completionBlock(id, isLimitedAdTracking)
        }
    }

    fun getAdvertisingSettingsWithIfaType(completionBlock: (String, Boolean, IfaType) -> Unit) {
        // Each call creates a new scope, and completionBlock runs on an IO thread rather than the
        // caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val info = try {
                AdSDK.applicationContext?.let { AdvertisingIdClient.getAdvertisingIdInfo(it) }
            } catch (e: Exception) {
                null
            }
            val infoId = info?.id
            // Any failure, such as no context before AdSDK.initialize, an exception or a null id,
            // leads to the else branch, which reports localAdvertisingID with tracking not limited
            // and type RANDOM.
            if (info != null && infoId != null) {
                updateSynchronizedCache(infoId, info.isLimitAdTrackingEnabled, IfaType.GOOGLE_PLAY_SERVICES)
                completionBlock(infoId, info.isLimitAdTrackingEnabled, IfaType.GOOGLE_PLAY_SERVICES)
            } else {
                val id = localAdvertisingID
                updateSynchronizedCache(id, false, IfaType.RANDOM)
                completionBlock(id, false, IfaType.RANDOM)
            }
        }
    }

    /**
     * Performs no lookup; returns whatever the most recent lookup stored.
     */
    fun getCachedAdvertising(): Advertising {
        synchronized(lock) {
            return Advertising(cachedId, cachedLimitAdTracking, cachedIfaType)
        }
    }

    /**
     * Starts a fresh lookup, which also refreshes the cache, and resumes with its result.
     */
    suspend fun getCachedAdvertisingSuspendable(): Advertising = suspendCoroutine { continuation ->
        AdvertisementSettings.getAdvertisingSettingsWithIfaType { id, isLimitedAdTracking, ifaType ->
            continuation.resume(Advertising(id, isLimitedAdTracking, ifaType))
        }
    }

    fun start(completionBlock: (String, Boolean, IfaType) -> Unit) {
        getAdvertisingSettingsWithIfaType { id, isLimitedAdTracking, ifaType ->
            completionBlock(id, isLimitedAdTracking, ifaType)
        }
    }

    enum class IfaType(val rawValue: String) {
        UNKNOWN("unknown"),
        RANDOM("random"),
        GOOGLE_PLAY_SERVICES("androidGMS"),
        AMAZON_DEVICE("fireOS"),
        HUAWEI("harmonyOS")
    }

    data class Advertising(val id: String, val isLimitedAdTracking: Boolean, val ifaType: IfaType)
}
