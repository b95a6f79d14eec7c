package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTState

/**
 * Each query's state by query id, under the checksum of the definition it was built with, and
 * the query's last result.
 */
data class QueryStates(val queries: Map<String, QueryState>) {
    data class QueryState(val checksum: String, val state: CRDTState, val result: Boolean)
}

/** The user's query states, the states negotiated with the server and what queries see. */
data class UserState(
    val internalQueryStates: Map<String, QueryStates.QueryState> = emptyMap(),
    val externalStateMap: Map<String, CRDTState> = emptyMap(),
    val effects: QueryEffect = QueryEffect(),
)

/** The environment queries are evaluated in. */
data class PartialEnvironment(val sessionId: String? = null, val viewId: String? = null)
