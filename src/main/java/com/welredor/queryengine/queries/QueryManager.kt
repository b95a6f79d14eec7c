package com.welredor.queryengine.queries

import com.welredor.queryengine.Event

interface QueryManager<P> {
    fun getQueryIds(): Set<String>

    fun init(userState: UserState, sessionId: String, eventsCache: List<Event<P>>): Result

    fun updateEnvironment(userState: UserState, environment: PartialEnvironment): Result

    fun process(userState: UserState, events: List<Event<P>>): Result

    /** The JSON of what [stateMap] holds beyond [lastSent], by query id and checksum. */
    fun calculateDelta(stateMap: QueryStates, lastSent: QueryStates): String

    /** Joins the server's states (JSON) in; gives the new state and the negotiated states' JSON. */
    fun updateExternalState(userState: UserState, stateMap: String): Pair<Result, String>

    data class Result(val userState: UserState, val errors: List<String>)
}
