package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.StatePayload

interface QueryMonoid<S> {
    val identity: S

    fun append(a: S, b: S): S
}

/** Lifts an event into a state and interprets a state as the query's monoid value. */
interface QueryDelta<MonoidState, P> {
    fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState?

    fun interpret(s: CRDTState?, eff: QueryEffect): MonoidState
}

interface Query<MonoidState, P> {
    val queryMonoid: QueryMonoid<MonoidState>
    val delta: QueryDelta<MonoidState, P>

    fun result(eff: QueryEffect, m: MonoidState): QueryResultType
}

/** A query as the engine runs it: from event to state, from state to result. */
interface ExternalQuery<P> {
    fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState?

    fun interpret(s: CRDTState?, eff: QueryEffect): QueryResult
}

/**
 * What a query sees beside the events: the user's third-party segments by provider, lookalike
 * models, the current session and view, and where segment activations are recorded.
 */
data class QueryEffect(
    val segments: Map<String, Map<String, Boolean>> = emptyMap(),
    val lookalikeModels: Map<String, Map<String, Map<String, Double>>> = emptyMap(),
    val sessionId: String? = null,
    val viewId: String? = null,
    val setSegmentActivation: (String, String, String) -> Unit = { _, _, _ -> },
) {
    /** The segments the user is in, by provider. */
    val segmentsArray: Map<String, List<String>>
        get() = segments.mapValues { (_, sids) -> sids.filterValues { it }.keys.toList() }
}

/** A predicate's value as a result: booleans and numbers as they are, anything else by presence. */
fun Any?.asQueryResultType(): QueryResultType =
    when (this) {
        is QueryResultType -> this
        is Boolean -> QueryResultType(this)
        is Number -> QueryResultType(this)
        else -> QueryResultType(this != null)
    }

/** b's entries over a's. */
fun <K, V> merge(a: Map<K, V>, b: Map<K, V>): Map<K, V> = a + b

@JvmName("mergeWith")
fun <K, V> Map<K, V>.merge(b: Map<K, V>): Map<K, V> = merge(this, b)

fun StatePayload.asTuple(): StatePayload.Tuple? = this as? StatePayload.Tuple
