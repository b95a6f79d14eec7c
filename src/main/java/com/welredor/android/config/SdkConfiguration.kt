package com.welredor.android.config

import kotlinx.serialization.Serializable

/** The workspace's settings for the SDK, as the back end serves them. */
@Serializable
data class SdkConfiguration(
    val classificationModels: ClassificationModels = ClassificationModels(),
    val errorQuotaPeriodInSeconds: Int = 3600,
    val errorQuotaLimit: Int = 5,
) {
    @Serializable
    data class ClassificationModels(val debounceMs: Long = 500)
}
