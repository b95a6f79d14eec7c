package com.welredor.android.config

import com.welredor.android.logging.Logger
import com.welredor.android.network.Api
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.serialization.json.Json

/**
 * The workspace configuration, fetched once from the back end; the defaults stand in when it
 * cannot be had.
 */
internal class ConfigProvider(api: Api, logger: Logger, scope: CoroutineScope) {
    private val subject = BehaviorSubject.create<SdkConfiguration>()

    val configuration: Observable<SdkConfiguration> = subject

    val configurationFlow: Flow<SdkConfiguration> = subject.asFlow()

    init {
        scope.launch {
            val config = try {
                json.decodeFromString(SdkConfiguration.serializer(), api.get("config"))
            } catch (e: Exception) {
                logger.e(e) { "Could not load the configuration, using the defaults" }
                defaultConfigFallback()
            }
            subject.onNext(config)
        }
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun defaultConfigFallback(): SdkConfiguration = SdkConfiguration()
    }
}
