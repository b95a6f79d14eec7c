package com.welredor.android.classificationmodels.api.model

import com.welredor.android.classificationmodels.ClassificationModelActivations

internal data class ClmSegmentationResponse(
    val segments: List<String>,
    val activations: ClassificationModelActivations,
)
