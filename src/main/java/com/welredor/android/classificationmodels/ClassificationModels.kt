package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.Flow

/** The segments the classification models put the user in. */
internal interface ClmCohortsProvider {
    fun classificationModelCohorts(): Flow<List<String>>
}

/** The classification models' segments to activate, by ad platform. */
internal interface ClmActivationsProvider {
    fun classificationModelActivations(): Flow<ClassificationModelActivations>
}

internal data class ClassificationModelActivations(val activations: Map<String, List<String>>)
