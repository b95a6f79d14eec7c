package com.welredor.android.classificationmodels.api

import com.welredor.android.classificationmodels.ClassificationModelActivations
import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse
import com.welredor.android.network.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Asks the back end which segments the classification models give for the user's cohorts. */
internal class ClmSegmentationApi(private val api: Api) {
    suspend fun getClassificationModelSegments(request: ClmSegmentationRequest): ClmSegmentationResponse =
        withContext(Dispatchers.IO) {
            val body = Json.encodeToJsonElement(ClmSegmentationRequest.serializer(), request)
            val response = Json.parseToJsonElement(api.post("clm", body)).jsonObject
            ClmSegmentationResponse(
                segments = response["segments"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty(),
                activations = ClassificationModelActivations(
                    (response["activations"] as? JsonObject).orEmpty().mapValues { (_, v) ->
                        v.jsonArray.map { it.jsonPrimitive.content }
                    }
                )
            )
        }
}
