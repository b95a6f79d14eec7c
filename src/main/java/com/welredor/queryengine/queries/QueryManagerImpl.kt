/*
 * Connects a user's stored query state to a QueryWorker. init, updateEnvironment and process each
 * make one worker call through doOperation. doOperation turns any throwable into an error message
 * and merges the worker's returned query states into the user's internal states. One Munger is
 * shared by the worker and by the delta and join logic here. calculateDelta and
 * updateExternalState exchange JSON maps keyed first by query id and then by a metadata string,
 * and an entry counts only when that string matches the current queryMetadataMap.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.Event
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.Munger
import com.welredor.queryengine.state.toJson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class QueryManagerImpl<P>(
    rawQueries: Map<String, ExternalQuery<P>>,
    queriesByEvent: Map<String, List<String>>,
    propertyType: PropertyType<P>,
    private val queryMetadataMap: Map<String, String>,
) : QueryManager<P> {
    /**
     * The same instance is passed to the worker and used below for delta and join, so both sides
     * combine states with identical rules.
     */
    private val munger = Munger()
    val queryWorker =
        QueryWorker(rawQueries, queryMetadataMap, queriesByEvent, propertyType, munger)

    override fun getQueryIds(): Set<String> {
        // Ids come from the metadata map, not from rawQueries, so a query without metadata is not
        // reported.
        return queryMetadataMap.keys
    }

    override fun init(
        userState: UserState,
        sessionId: String,
        eventsCache: List<Event<P>>,
    ): QueryManager.Result {
        // Drop state of queries that are no longer in the metadata map
        val internalUserState = removeDeletedQueriesFromInternalState(userState, queryMetadataMap)
        return doOperation(internalUserState) {
            queryWorker.bootstrap(
                queryStates = internalUserState.internalQueryStates,
                externalStates = internalUserState.externalStateMap,
                internalQueryStateById = internalUserState.effects,
                environment = PartialEnvironment(sessionId),
                recentEventsCache = eventsCache,
            )
        }
    }

    /**
     * Only internalQueryStates is filtered; externalStateMap and effects keep entries for queries
     * that were removed.
     */
    private fun removeDeletedQueriesFromInternalState(
        userState: UserState,
        latestQueryMetadataMap: Map<String, String>,
    ): UserState {
        return userState.copy(
            internalQueryStates = userState.internalQueryStates.filterKeys { it in latestQueryMetadataMap }
        )
    }

    override fun updateEnvironment(
        userState: UserState,
        environment: PartialEnvironment,
    ): QueryManager.Result {
        return doOperation(userState) {
            queryWorker.updateEnvironment(
                userState.internalQueryStates,
                userState.externalStateMap,
                userState.effects,
                environment,
            )
        }
    }

    override fun process(userState: UserState, events: List<Event<P>>): QueryManager.Result {
        return doOperation(userState) {
            queryWorker.processMany(
                queryStates = userState.internalQueryStates,
                externalStates = userState.externalStateMap,
                internalQueryStateById = userState.effects,
                events = events,
            )
        }
    }

    /**
     * Builds the JSON payload of per-query changes since lastSent, wrapped as {id: {metadata:
     * state}}.
     */
    override fun calculateDelta(
        stateMap: QueryStates,
        lastSent: QueryStates,
    ): String {
        val newState = mutableMapOf<String, Map<String, CRDTState>>()

        stateMap.queries.forEach { (id, queryState) ->
            val metadata = queryMetadataMap[id]
            if (metadata != null) {
                val previousState = lastSent.queries[id]
                // A diff is only valid against a previous state built under the same metadata. For
                // example, if the metadata changed from "a" to "b", the previous checksum is "a",
                // so the full current state is sent instead.
                val delta = if (previousState != null && previousState.checksum == metadata) {
                    munger.delta(queryState.state, previousState.state)
                } else {
                    queryState.state
                }

                // Queries whose delta is CRDTState.null are omitted, so an unchanged query
                // produces no entry.
                if (delta != CRDTState.`null`) {
                    newState[id] = mapOf(metadata to delta)
                }
            }
        }

        return Json.encodeToString<Map<String, Map<String, CRDTState>?>>(newState.toMap())
    }

    override fun updateExternalState(
        userState: UserState,
        stateMap: String,
    ): Pair<QueryManager.Result, String> {
        // The literal string "null" stands for no incoming state and skips decoding.
        val negotiatedState = if (stateMap == "null") {
            emptyMap()
        } else {
            val deltaMap = Json.decodeFromString<Map<String, Map<String, CRDTState>?>>(stateMap)
            // Entries are dropped when the id is unknown or its inner map lacks the current
            // metadata key. For example, {"q1": {"old": ...}} is ignored once q1's metadata is
            // "new".
            deltaMap.mapNotNull { (id, queryDelta) ->
                val metadata = queryMetadataMap[id]
                if (metadata != null) {
                    val delta = queryDelta?.get(metadata)
                    if (delta != null) {
                        id to delta
                    } else {
                        null
                    }
                } else {
                    null
                }
            }.toMap()
        }

        val merged = merge(userState.externalStateMap, negotiatedState)
        val finalState = mutableListOf<String>()

        // Ids with a previous external state are joined with it. A join that throws keeps the
        // previous state and records a message, so one bad entry does not abort the whole update.
        val joined = merged.mapValues { (id, newState) ->
            userState.externalStateMap[id]?.let { previousState ->
                try {
                    munger.join(newState, previousState)
                } catch (e: Throwable) {
                    finalState += "Failed to join external state. Had $previousState, received $newState. $e"
                    previousState
                }
            } ?: newState
        }

        val state = QueryManager.Result(
            userState.copy(externalStateMap = joined),
            finalState
        )

        // The returned JSON holds the full joined external state for every id, not a delta.
        val negotiated = joined.mapValues { (_, v) -> v.toJson() }
        return state to Json.encodeToString(negotiated)
    }

    fun setSegmentActivationWithStateMap(userState: UserState): (String, String, String) -> Unit {
        return { _, _, _ -> }
    }

    /**
     * Any throwable from op becomes a result with an empty query map and a single error string.
     * The caller therefore always gets a Result back.
     */
    private fun doOperation(
        userState: UserState,
        op: () -> QueryWorker.Result,
    ): QueryManager.Result {
        val result = try {
            op()
        } catch (e: Throwable) {
            QueryWorker.Result.create(
                emptyMap(),
                listOf("Error executing operation: $e")
            )
        }
        return QueryManager.Result(
            userState.copy(internalQueryStates = merge(userState.internalQueryStates, result.queries)),
            result.errors,
        )
    }
}
