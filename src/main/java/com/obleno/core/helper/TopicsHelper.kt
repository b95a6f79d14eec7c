package com.obleno.core.helper

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.obleno.core.topics.TopicsPluginManager
import com.obleno.core.topics.models.TopicsDataModel
import com.obleno.core.topics2.CancelledValue
import com.obleno.core.topics2.FailedValue
import com.obleno.core.topics2.MergeType
import com.obleno.core.topics2.PendingValue
import com.obleno.core.topics2.SkippedValue
import com.obleno.core.topics2.TopicsResult
import com.obleno.core.topics2.TopicsSuccess
import com.obleno.core.topics2.UnsetValue
import com.obleno.core.topics2.toDataModel
import kotlinx.coroutines.CancellationException

/**
 * Fetches the device's topics through the Topics API and keeps them, merged by the configured
 * cache type, for the configured session lifetime (seconds; 0 keeps them for good).
 */
internal class TopicsHelper(private val context: Context) {

    internal var topicsResult: TopicsResult = UnsetValue.INSTANCE
    internal var cachedTopics: List<TopicsDataModel>? = null
    private var cachedAt = 0L

    internal suspend fun getCurrentTopics(): List<TopicsDataModel>? {
        val config = TopicsPluginManager.currentConfiguration
        val lifetimeMillis = config.sessionLifetime * 1000L
        if (lifetimeMillis > 0L && System.currentTimeMillis() - cachedAt > lifetimeMillis) {
            cachedTopics = null
        }
        // No Topics API on this device: nothing is fetched
        val topicsManager = TopicsManager.obtain(context) ?: run {
            topicsResult = SkippedValue.INSTANCE
            return cachedTopics
        }
        topicsResult = PendingValue.INSTANCE
        topicsResult = try {
            TopicsSuccess(topicsManager.getTopics(GetTopicsRequest("", config.shouldRecordObservation)).topics)
        } catch (e: CancellationException) {
            topicsResult = CancelledValue.INSTANCE
            throw e
        } catch (e: Exception) {
            FailedValue.INSTANCE
        }
        (topicsResult as? TopicsSuccess)?.let { success ->
            val fetched = success.topics.map { it.toDataModel() }
            cachedTopics = when (config.cacheType) {
                MergeType.UNION -> ((cachedTopics ?: emptyList()) + fetched).distinct()
                else -> fetched
            }
            cachedAt = System.currentTimeMillis()
        }
        return cachedTopics
    }
}
