/*
 * Converts a topic into a TopicsDataModel, keeping its ID, taxonomy version and model version.
 */
package com.obleno.core.topics2

import androidx.privacysandbox.ads.adservices.topics.Topic

import com.obleno.core.topics.models.TopicsDataModel

internal fun Topic.toDataModel() =
    TopicsDataModel(topicId, taxonomyVersion, modelVersion)
