package com.welredor.queryengine.interpreter

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A workspace's queries by id, with the lookup tables their definitions index into.
 */
@Serializable
data class QueryDefinitions(
    val queries: Map<String, QJson>,
    val literalsLookup: List<String> = emptyList(),
    val eventsLookup: List<String> = emptyList(),
    val propertiesLookup: List<List<String>> = emptyList(),
    val ahoCorasickLookup: List<List<Map<String, Int>>>? = null,
    val subexpressionsLookup: List<QJson>? = null,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun fromString(s: String): QueryDefinitions = json.decodeFromString(serializer(), s)
    }
}
