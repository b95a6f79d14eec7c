/*
 * Validation clamps a configuration's session lifetime, and initialize stores a configuration and,
 * when it is enabled, loads the current topics on a background coroutine before invoking the
 * caller's callback. The stored configuration and the topicsHelper reference are shared state read
 * by the internal accessors. uninitialize restores the default configuration and drops the helper,
 * after which both topic lookups yield null.
 */
package com.obleno.core.topics

import com.ad.core.module.ModuleLifecycle
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.helper.TopicsHelper
import com.obleno.core.topics.models.ConfigTopicsPlugin
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object TopicsPluginManager : ModuleLifecycle<ConfigTopicsPlugin> {

    override val moduleId: String = "topics"

    override val configClass: KClass<ConfigTopicsPlugin> = ConfigTopicsPlugin::class

    /**
     * Returns the stored configuration rather than a fresh default, so after initialize it
     * reflects the last configuration passed in.
     */
    override fun defaultConfiguration(): ConfigTopicsPlugin {
        AdLogger.log(LogType.d, "TopicsAPI", "Topics API, default configuration enabled is ${currentConfiguration.enabled}")
        return currentConfiguration
    }

    /**
     * Input that is not a ConfigTopicsPlugin, null included, falls back to the current
     * configuration unchanged. A positive lifetime is clamped to 3600..604800 seconds: 30 becomes
     * 3600, 7200 stays 7200, and 1000000 becomes 604800. Zero or a negative value becomes 0, the
     * infinite marker.
     */
    override fun validatedConfiguration(config: Any?): ConfigTopicsPlugin {
        val validatedConfig = if (config is ConfigTopicsPlugin) {
            val sessionLifetime = config.sessionLifetime.let {
                if (it > 0L) {
                    it.coerceIn(SESSION_LIFETIME_INTERVAL_MIN, SESSION_LIFETIME_INTERVAL_MAX)
                } else {
                    SESSION_LIFETIME_INTERVAL_INFINITE
                }
            }
            config.copy(sessionLifetime = sessionLifetime)
        } else {
            currentConfiguration
        }
        AdLogger.log(LogType.d, "TopicsAPI", "Topics API, validate configuration enabled is ${if (config is ConfigTopicsPlugin) validatedConfig.enabled else currentConfiguration.enabled}")
        return validatedConfig
    }

    /**
     * The configuration is stored before the enabled check, so a disabled one still replaces the
     * previous one, and its callback runs synchronously on the calling thread.
     */
    override fun initialize(config: ConfigTopicsPlugin, callback: (() -> Unit)?) {
        config?.let { currentConfiguration = it }
        if (currentConfiguration.enabled.not()) {
            callback?.invoke()
            return
        }
        // Loads the topics in the background, then notifies the caller
        val initializeTopics: suspend () -> Unit = {
            getCurrentTopics()
            callback?.invoke()
        }
        // Each call builds a new scope with a SupervisorJob on the Default dispatcher, and the
        // scope is not kept. The empty handler discards any exception from getCurrentTopics, so
        // the callback only runs after a normal return. With no helper set, getCurrentTopics
        // returns null and the callback still runs.
        with(CoroutineScope(SupervisorJob() + Dispatchers.Default)) {
            launch(CoroutineExceptionHandler { _, _, -> }) {
                initializeTopics()
            }
        }
    }

    override fun uninitialize() {
        AdLogger.log(LogType.d, "TopicsAPI", "Topics API uninitialise")
        currentConfiguration = ConfigTopicsPlugin()
        topicsHelper = null
    }

    /**
     * While this is null, getCachedTopics and getCurrentTopics both return null.
     */
    internal var topicsHelper: TopicsHelper? = null
    internal fun getCachedTopics() = topicsHelper?.cachedTopics
    internal suspend fun getCurrentTopics() = topicsHelper?.getCurrentTopics()

    internal var currentConfiguration: ConfigTopicsPlugin = ConfigTopicsPlugin()

    /**
     * These values are in seconds and serve as the bounds used by validatedConfiguration.
     */
    const val SESSION_LIFETIME_INTERVAL_MIN = 60L * 60L // 1 hour
    const val SESSION_LIFETIME_INTERVAL_MAX = 60L * 60L * 24L * 7L // 1 week
    const val SESSION_LIFETIME_INTERVAL_INFINITE = 0L

}
