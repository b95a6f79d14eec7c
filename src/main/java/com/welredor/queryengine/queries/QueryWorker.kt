package com.welredor.queryengine.queries

import com.welredor.queryengine.Event
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.Munger

/**
 * Runs the queries: appends what each event lifts to the states of the queries it concerns, and
 * evaluates each query over its own state joined with the server's.
 */
class QueryWorker<P>(
    private val queries: Map<String, ExternalQuery<P>>,
    private val queryMetadataMap: Map<String, String>,
    private val queriesByEvent: Map<String, List<String>>,
    private val propertyType: PropertyType<P>,
    private val munger: Munger,
) {
    private var environment = PartialEnvironment()

    data class Result(val queries: Map<String, QueryStates.QueryState>, val errors: List<String>) {
        companion object {
            fun create(queries: Map<String, QueryStates.QueryState>, errors: List<String>) = Result(queries, errors)
        }
    }

    fun bootstrap(
        queryStates: Map<String, QueryStates.QueryState>,
        externalStates: Map<String, CRDTState>,
        internalQueryStateById: QueryEffect,
        environment: PartialEnvironment,
        recentEventsCache: List<Event<P>>,
    ): Result {
        this.environment = environment
        val processed = processMany(queryStates, externalStates, internalQueryStateById, recentEventsCache)
        val evaluated = evaluate(queries.keys, merge(queryStates, processed.queries).mapValues { it.value.state },
            externalStates, internalQueryStateById)
        return Result(merge(evaluated.queries, processed.queries), processed.errors + evaluated.errors)
    }

    fun updateEnvironment(
        queryStates: Map<String, QueryStates.QueryState>,
        externalStates: Map<String, CRDTState>,
        internalQueryStateById: QueryEffect,
        environment: PartialEnvironment,
    ): Result {
        this.environment = environment
        return evaluate(queries.keys, queryStates.mapValues { it.value.state }, externalStates, internalQueryStateById)
    }

    fun processMany(
        queryStates: Map<String, QueryStates.QueryState>,
        externalStates: Map<String, CRDTState>,
        internalQueryStateById: QueryEffect,
        events: List<Event<P>>,
    ): Result {
        val eff = effect(internalQueryStateById)
        val states = queryStates.mapValues { it.value.state }.toMutableMap()
        val touched = mutableSetOf<String>()
        val errors = mutableListOf<String>()
        events.forEach { event ->
            // An event no query is listed for goes to every query; each one's lift checks the name
            for (id in queriesByEvent[event.name] ?: queries.keys) {
                val query = queries[id] ?: continue
                try {
                    query.lift(event.properties, eff)?.let { lifted ->
                        states[id] = states[id]?.let { munger.append(it, lifted) } ?: lifted
                        touched += id
                    }
                } catch (e: Exception) {
                    errors += "Error processing event ${event.name} in query $id: $e"
                }
            }
        }
        val evaluated = evaluate(touched, states, externalStates, internalQueryStateById)
        return Result(evaluated.queries, errors + evaluated.errors)
    }

    private fun effect(effects: QueryEffect) =
        effects.copy(sessionId = environment.sessionId ?: effects.sessionId, viewId = environment.viewId ?: effects.viewId)

    private fun evaluate(
        ids: Collection<String>,
        states: Map<String, CRDTState>,
        externalStates: Map<String, CRDTState>,
        effects: QueryEffect,
    ): Result {
        val eff = effect(effects)
        val errors = mutableListOf<String>()
        val results = ids.mapNotNull { id ->
            val query = queries[id] ?: return@mapNotNull null
            val own = states[id]
            val external = externalStates[id]
            try {
                val state = if (own != null && external != null) munger.join(own, external) else own ?: external
                id to QueryStates.QueryState(queryMetadataMap[id].orEmpty(), own ?: CRDTState.`null`, query.interpret(state, eff).result)
            } catch (e: Exception) {
                errors += "Error evaluating query $id: $e"
                null
            }
        }.toMap()
        return Result(results, errors)
    }
}
