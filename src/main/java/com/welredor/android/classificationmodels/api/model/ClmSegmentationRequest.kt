package com.welredor.android.classificationmodels.api.model

import kotlinx.serialization.Serializable

/** The user and the ids of the cohorts (rules) the user is in. */
@Serializable
internal data class ClmSegmentationRequest(val userId: String, val ruleIds: List<Int>)
