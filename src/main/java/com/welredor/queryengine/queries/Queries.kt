/*
 * Builds composable queries that fold a stream of property-object events into aggregates, and then
 * turn each aggregate into a boolean result. Every query has three parts: a monoid (identity and
 * append) over its aggregate, a delta that lifts one event into an optional CRDTState and
 * interprets a CRDTState back into an aggregate, and a result function over the aggregate and the
 * current QueryEffect. Leaf queries match events on the "name" property plus a filter, while
 * segment and lookalike queries read only the QueryEffect. Combinators wrap subqueries by nesting
 * their CRDT states under "a"/"b" keys, ids or times, and they unpack the same layout when
 * interpreting. makeQuery adapts any Query into an ExternalQuery.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.PrimitiveCommands
import com.welredor.queryengine.state.PrimitiveOperation
import com.welredor.queryengine.state.StateNode
import com.welredor.queryengine.state.StatePayload
import kotlin.math.E
import kotlin.math.pow

/**
 * Reads numbers and strings from event values through prop, and takes from predicates the id()
 * predicate that most leaf queries use as their default result predicate.
 */
class Queries<P>(
    private val prop: PropertyType<P>,
    private val predicates: Predicates<P>
) {
    /**
     * Path of the event property that leaf queries compare against their eventIdentifier.
     */
    private val namePath = listOf("name")
    /**
     * Path of the event time that lastN, firstN and timeWindow read; those lifts throw when it is
     * absent.
     */
    internal val timePath = listOf("time")

    /**
     * Returns null for a null receiver instead of calling prop.
     */
    private fun P?.asNumber(): Double? =
        this?.let(prop::asNumber)

    /**
     * Throws rather than returning null, so time-based lifts fail loudly on events that lack a
     * time.
     */
    internal fun P?.asNumberOrThrow(): Double =
        this?.let(prop::asNumber) ?: throw IllegalArgumentException("value mustn't be null")

    internal fun P?.asString(): String? =
        this?.let(prop::asString)

    /**
     * Adapts a pair of lambdas into a QueryMonoid without declaring a class.
     */
    private fun <S> queryMonoid(append: (S, S) -> S, identity: S): QueryMonoid<S> =
        object : QueryMonoid<S> {
            override val identity: S = identity
            override fun append(a: S, b: S): S = append.invoke(a, b)
        }

    /**
     * Adapts lift and interpret lambdas into a QueryDelta.
     */
    private fun <MonoidState> queryDelta(
        lift: (PropertyObject<P>, QueryEffect) -> CRDTState?,
        interpret: (CRDTState?, QueryEffect) -> MonoidState
    ): QueryDelta<MonoidState, P> =
        object : QueryDelta<MonoidState, P> {
            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? = lift.invoke(evt, eff)
            override fun interpret(s: CRDTState?, eff: QueryEffect): MonoidState = interpret.invoke(s, eff)
        }

    /**
     * Assembles a Query from its monoid, its result function and its delta.
     */
    private fun <MonoidState> query(
        monoid: QueryMonoid<MonoidState>,
        function: (QueryEffect, MonoidState) -> QueryResultType,
        delta: QueryDelta<MonoidState, P>
    ): Query<MonoidState, P> =
        object : Query<MonoidState, P> {
            override val queryMonoid: QueryMonoid<MonoidState> = monoid
            override val delta: QueryDelta<MonoidState, P> = delta
            override fun result(eff: QueryEffect, m: MonoidState): QueryResultType = function.invoke(eff, m)
        }

    /**
     * Adapts lambdas into an ExternalQuery, the interface exposed by makeQuery.
     */
    private fun externalQuery(
        lift: (PropertyObject<P>, QueryEffect) -> CRDTState?,
        interpret: (CRDTState?, QueryEffect) -> QueryResult
    ): ExternalQuery<P> =
        object : ExternalQuery<P> {
            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? = lift.invoke(evt, eff)
            override fun interpret(s: CRDTState?, eff: QueryEffect): QueryResult = interpret.invoke(s, eff)
        }

    /**
     * Keeps the query's lift unchanged, and turns interpret into a complete evaluation: stored
     * state goes to the aggregate, then to query.result, then to a boolean wrapped in QueryResult.
     */
    fun <MonoidState> makeQuery(query: Query<MonoidState, P>): ExternalQuery<P> {
        val result: (CRDTState?, QueryEffect) -> QueryResult = { s, eff ->
            QueryResult(query.result(eff, query.delta.interpret(s, eff)).asBoolean())
        }
        return externalQuery(
            { evt, eff -> query.delta.lift(evt, eff) },
            result
        )
    }

    /**
     * Counts matching events. Each match lifts to a singleton tuple holding 1 with an Add
     * operation, and append sums, so three matches give 3, which goes to predicate. A null or
     * non-singleton state reads as 0.
     */
    fun countWhere(
        eventIdentifier: String,
        filter: (PropertyObject<P>) -> Boolean,
        predicate: (Long) -> Any? = predicates.id()
    ): Query<Long, P> {
        val monoid = object : QueryMonoid<Long> {
            override val identity: Long = 0
            override fun append(a: Long, b: Long): Long = a + b
        }
        val delta = object : QueryDelta<Long, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Long =
                s?.asSingletonTuple()?.number?.toLong() ?: 0L

            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? =
                when {
                    // && short-circuits, so filter runs only on events whose name already matches.
                    evt.getProperty(namePath)?.asString() == eventIdentifier && filter(evt) ->
                        CRDTState.SingletonTupleState(PrimitiveOperation.Add(1), 1L)
                    else ->
                        null
                }
        }
        return object : Query<Long, P> {
            override val queryMonoid: QueryMonoid<Long> = monoid
            override val delta: QueryDelta<Long, P> = delta
            override fun result(eff: QueryEffect, m: Long): QueryResultType =
                predicate(m).asQueryResultType()
        }
    }

    /**
     * Like countWhere, but append saturates at cutoff. With the default cutoff 1, appending 1 and
     * 1 gives min(2, 1) = 1, so the aggregate answers "seen at least once". The Add operation also
     * carries the cutoff as an NInt.
     */
    fun boundedCountWhere(
        eventIdentifier: String,
        filter: (PropertyObject<P>) -> Boolean,
        predicate: (Long) -> Any? = predicates.id(),
        cutoff: Long = 1L
    ): Query<Long, P> {
        val monoid = object : QueryMonoid<Long> {
            override val identity: Long = 0
            override fun append(a: Long, b: Long): Long = (a + b).coerceAtMost(cutoff)
        }
        val delta = object : QueryDelta<Long, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Long =
                s?.asSingletonTuple()?.number?.toLong() ?: 0L

            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? =
                when {
                    evt.getProperty(namePath)?.asString() == eventIdentifier && filter(evt) ->
                        CRDTState.SingletonTupleState(PrimitiveOperation.Add(1, Num.NInt(cutoff)), 1L)
                    else ->
                        null
                }
        }
        return query(monoid, { _, m -> predicate(m).asQueryResultType() }, delta)
    }

    /**
     * Tracks the largest numeric value of property over matching events. The identity and the
     * empty interpretation are both negative infinity, so predicate sees -Infinity when nothing
     * matched.
     */
    fun maxWhere(
        eventIdentifier: String,
        filter: (PropertyObject<P>) -> Boolean,
        property: PropertyPath,
        predicate: (Number) -> Any? = predicates.id()
    ): Query<Number, P> {
        val monoid = object : QueryMonoid<Number> {
            override val identity: Number = Double.NEGATIVE_INFINITY
            // Both operands are widened to Double, so the aggregate is a Double even for integer
            // inputs.
            override fun append(a: Number, b: Number): Number = maxOf(a.toDouble(), b.toDouble())
        }
        val delta = object : QueryDelta<Number, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Number =
                s?.asSingletonTuple()?.number?.toDouble() ?: Double.NEGATIVE_INFINITY

            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? =
                when {
                    // A matching event whose property is missing or not numeric lifts to null and
                    // leaves the maximum unchanged.
                    evt.getProperty(namePath)?.asString() == eventIdentifier && filter(evt) ->
                        evt.getProperty(property)?.asNumber()?.let { v ->
                            CRDTState.SingletonTupleStateWithDouble(
                                PrimitiveOperation.Max(1), v,
                            )
                        }
                    else ->
                        null
                }
        }
        return query(monoid, { _, m -> predicate(m).asQueryResultType() }, delta)
    }

    /**
     * Returns whether the user is in segment sid of provider dpid. As a side effect it records
     * activationId on eff when the query is negatively targeted or the user is a member. For
     * example, negativelyTargeted=true with no membership records the activation and still returns
     * false.
     */
    internal fun activateThirdParty(
        eff: QueryEffect,
        dpid: String,
        sid: String,
        negativelyTargeted: Boolean,
        activationId: String
    ): Boolean {
        val inThirdParty = isInThirdParty(eff, dpid, sid)
        return if (negativelyTargeted || inThirdParty) {
            eff.setSegmentActivation(dpid, sid, activationId)
            inThirdParty
        } else {
            inThirdParty
        }
    }

    /**
     * A missing provider or a missing segment entry counts as not a member.
     */
    internal fun isInThirdParty(
        eff: QueryEffect,
        dpid: String,
        sid: String
    ) = eff.segments[dpid]?.get(sid) ?: false

    /**
     * Keeps no event state: lift always yields null and the monoid is Unit. The answer comes only
     * from eff at result time, which is also when activateThirdParty may record the activation.
     */
    fun thirdPartyQuery(
        dataProvider: String,
        segment: String,
        negativelyTargeted: Boolean,
        activationId: String
    ): Query<Unit, P> {
        val monoid = queryMonoid({ _, _ -> Unit }, Unit)
        val delta = object : QueryDelta<Unit, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Unit = Unit
            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? = null
        }
        return query(
            monoid,
            { eff, _ ->
                activateThirdParty(eff, dataProvider, segment, negativelyTargeted, activationId).asQueryResultType()
            },
            delta
        )
    }

    /**
     * Behaves exactly like thirdPartyQuery; the two are not distinguished here.
     */
    fun secondPartyQuery(
        dataProvider: String,
        segment: String,
        negativelyTargeted: Boolean,
        activationId: String
    ): Query<Unit, P> =
        thirdPartyQuery(dataProvider, segment, negativelyTargeted, activationId)

    /**
     * Checks membership under the provider key "1p" and never records an activation.
     */
    fun firstPartyQuery(segment: String): Query<Unit, P> {
        val monoid = queryMonoid({ _, _ -> Unit }, Unit)
        val delta = object : QueryDelta<Unit, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Unit = Unit
            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? = null
        }
        return query(monoid, { eff, _ -> isInThirdParty(eff, "1p", segment).asQueryResultType() }, delta)
    }

    /**
     * Sums the model weights of every (provider, segment) membership the user has, adds the
     * "1p"/"const" bias, and applies the logistic function. Example: weights dp/s1=2.0 and
     * const=-1.0, with segments dp=[s1,s2], give 2.0+0.0-1.0=1.0 and sig(1.0)≈0.731. An unknown
     * modelId acts as an empty model.
     */
    private fun lookalikeModelScore(
        segments: Map<String, List<String>>,
        lookalikes: Map<String, Map<String, Map<String, Double>>>,
        modelId: String
    ): Double {
        // logistic function
        fun sig(d: Double): Double = 1.0 / (E.pow(-d) + 1.0)

        val model = lookalikes[modelId] ?: mapOf()
        // No segments yields 0.0, not sig(0)=0.5.
        return if (segments.isEmpty())
            0.0
        else {
            // When no membership has a weight in the model, the score is also 0.0, which skips the
            // bias.
            if (
                segments.none { (dpid, sids) ->
                    sids.any { sid ->
                        model[dpid]?.containsKey(sid) == true
                    }
                }
            ) {
                0.0
            } else {
                val sums = segments.map { (dpid, sids) ->
                    sids.fold(0.0) { first, sid -> first + (model[dpid]?.get(sid) ?: 0.0)
                    }
                }
                // The fold starts from the bias, so const is added exactly once.
                sig(sums.fold(model["1p"]?.get("const") ?: 0.0) { total, sum -> total + sum })
            }
        }
    }

    /**
     * Passes the score computed from eff's segments and models to obs at result time; no event
     * state is kept.
     */
    fun lookalikeModelQuery(modelId: String, obs: (Double) -> Boolean): Query<Unit, P> {
        fun score(eff: QueryEffect): Double =
            lookalikeModelScore(eff.segmentsArray, eff.lookalikeModels, modelId)

        val monoid = queryMonoid({ _, _ -> Unit }, Unit)
        val delta = object : QueryDelta<Unit, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Unit = Unit
            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? = null
        }
        return query(monoid, { eff, _ -> obs(score(eff)).asQueryResultType() }, delta)
    }

    /**
     * Reuses the wrapped query's monoid and delta unchanged, and post-processes only its boolean
     * result through f.
     */
    fun <S> mapQuery(f: (Boolean) -> Any?, query: Query<S, P>): Query<S, P> {
        val queryMonoid = query.queryMonoid
        val delta = query.delta
        return this.query(queryMonoid, { eff, m -> f(query.result(eff, m).asBoolean()).asQueryResultType() }, delta)
    }

    /**
     * Returns null when neither side produced state, so an event irrelevant to both subqueries
     * adds nothing. Otherwise it keeps only the non-null children, under "a" for the first and "b"
     * for the second.
     */
    private fun makeAndOrQuery(crdtState1: CRDTState?, crdtState2: CRDTState?): CRDTState? =
        when {
            crdtState1 == null && crdtState2 == null ->
                null
            else ->
                CRDTState(
                    mapOf(
                        "a" to crdtState1,
                        "b" to crdtState2
                    ).mapNotNull {
                        (k, v) ->
                        v?.let { k to it }
                    }.toMap()
                )
        }

    /**
     * Aggregates both subqueries side by side in a Pair. Because && short-circuits, q2.result is
     * skipped when q1 is false, which matters when q2's result has side effects such as segment
     * activation.
     */
    fun <M1, M2> andQuery(q1: Query<M1, P>, q2: Query<M2, P>): Query<Pair<M1, M2>, P> {
        val monoid = queryMonoid<Pair<M1, M2>>({ (a1, a2), (b1, b2) -> q1.queryMonoid.append(a1, b1) to q2.queryMonoid.append(a2, b2) }, q1.queryMonoid.identity to q2.queryMonoid.identity)
        val delta = queryDelta(
            { evt, eff ->
                val d1 = q1.delta.lift(evt, eff)
                val d2 = q2.delta.lift(evt, eff)
                makeAndOrQuery(d1, d2)
            },
            { s, eff ->
                val m = s?.asStringGroup()
                // A null state, or one that is not a string group, interprets as both identities.
                if (m == null) {
                    q1.queryMonoid.identity to q2.queryMonoid.identity
                } else {
                    // A missing "a" or "b" child reaches the subquery's interpret as null.
                    q1.delta.interpret(m["a"], eff) to q2.delta.interpret(m["b"], eff)
                }
            }
        )
        return query(
            monoid,
            { eff, m -> (q1.result(eff, m.first).asBoolean() && q2.result(eff, m.second).asBoolean()).asQueryResultType() },
            delta
        )
    }

    /**
     * Same layout as andQuery, but combines with ||, so q2.result is skipped when q1 is true.
     */
    fun <M1, M2> orQuery(q1: Query<M1, P>, q2: Query<M2, P>): Query<Pair<M1, M2>, P> {
        val monoid = queryMonoid<Pair<M1, M2>>({ (a1, a2), (b1, b2) -> q1.queryMonoid.append(a1, b1) to q2.queryMonoid.append(a2, b2) }, q1.queryMonoid.identity to q2.queryMonoid.identity)
        val delta = queryDelta(
            { evt, eff ->
                val d1 = q1.delta.lift(evt, eff)
                val d2 = q2.delta.lift(evt, eff)
                makeAndOrQuery(d1, d2)
            },
            { s, eff ->
                val m = s?.asStringGroup()
                if (m == null) {
                    q1.queryMonoid.identity to q2.queryMonoid.identity
                } else {
                    q1.delta.interpret(m["a"], eff) to q2.delta.interpret(m["b"], eff)
                }
            }
        )
        return query(
            monoid,
            { eff, m -> (q1.result(eff, m.first).asBoolean() || q2.result(eff, m.second).asBoolean()).asQueryResultType() },
            delta
        )
    }

    /**
     * Left-nests the states so that the last one is always under "b". For [s0,s1,s2] the result is
     * {a:{a:s0,b:s1},b:s2}. A single element is returned as is. At least one subquery is required,
     * since states[0] is read unconditionally.
     */
    private fun listToCRDTState(states: List<CRDTState?>): CRDTState? =
        states.drop(1).fold(states[0]) { a, b ->
            CRDTState(mapOf("a" to a, "b" to b).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
        }

    /**
     * Reverses listToCRDTState by walking from the outermost node. At step i, "b" holds subquery i
     * and "a" holds the rest; at i=1, "a" holds subquery 0 itself. For three subqueries: i=2 reads
     * b into q2, i=1 reads b into q1 and a into q0. Any slot not reached keeps its identity.
     */
    private fun <M> crdtStateToMonoidState(subqueries: List<Query<M, P>>, st: CRDTState?, eff: QueryEffect): List<M> {
        val out = subqueries.map { it.queryMonoid.identity }.toMutableList()
        var ss = st
        // A single subquery's state was never wrapped, so it is interpreted directly and the loop
        // below does not run.
        if (subqueries.size == 1) out[0] = subqueries[0].delta.interpret(st, eff)
        for (i in subqueries.size - 1 downTo 1) {
            val m = ss?.asStringGroup()
            // Stops at the first level that is not a string group; the remaining lower slots stay
            // at their identities.
            if (m == null) break
            else {
                // An absent child keeps the identity instead of being interpreted from null.
                if (m["b"] != null) {
                    out[i] = subqueries[i].delta.interpret(m["b"], eff)
                }
                if (m["a"] != null && i == 1) {
                    out[0] = subqueries[0].delta.interpret(m["a"], eff)
                }
                ss = m["a"]
            }
        }
        return out.toList()
    }

    /**
     * Combines any number of subqueries that share an aggregate type. The aggregate is a list with
     * one slot per subquery, appended slot by slot. fs receives lazy thunks, so it can stop before
     * evaluating later results.
     */
    fun <M> andOrQueries(subqueries: List<Query<M, P>>, fs: (List<(Unit) -> Boolean>) -> Boolean): Query<List<M>, P> {
        val monoid = queryMonoid<List<M>>(
            { a, b -> subqueries.zip(a).zip(b) { (q, x), y -> q.queryMonoid.append(x, y) } },
            subqueries.map { it.queryMonoid.identity }
        )
        val delta = queryDelta(
            { evt, eff ->
                listToCRDTState(subqueries.map { it.delta.lift(evt, eff) })
            },
            { m, eff ->
                crdtStateToMonoidState(subqueries, m, eff)
            }
        )
        return query(
            monoid,
            { eff, m -> fs(subqueries.zip(m) { q, s -> { _: Unit -> q.result(eff, s).asBoolean() } }).asQueryResultType() },
            delta
        )
    }

    /**
     * Invokes the thunks in order and returns shortCircuit at the first result equal to it; later
     * thunks never run. If none matches it returns the negation, so an empty list is true for and
     * and false for or.
     */
    private fun boolLoop(fs: List<(Unit) -> Boolean>, shortCircuit: Boolean): Boolean {
        for (f in fs.iterator()) {
            val r = f(Unit)
            if (r == shortCircuit) {
                return shortCircuit
            }
        }
        return !shortCircuit
    }

    /**
     * Short-circuits on the first true result.
     */
    private fun orList(fs: List<(Unit) -> Boolean>): Boolean = boolLoop(fs, true)

    /**
     * Short-circuits on the first false result.
     */
    private fun andList(fs: List<(Unit) -> Boolean>): Boolean = boolLoop(fs, false)

    fun <M> andQueries(subqueries: List<Query<M, P>>): Query<List<M>, P> {
        return andOrQueries(subqueries) { fs -> andList(fs) }
    }

    fun <M> orQueries(subqueries: List<Query<M, P>>): Query<List<M>, P> {
        return andOrQueries(subqueries) { fs -> orList(fs) }
    }

    /**
     * Adds the two aggregates and passes the sum to predicate, ignoring both subqueries' own
     * result functions. Both aggregates must be Numbers at runtime, or the casts throw. Example: a
     * count of 3 and a sum of 2.5 give predicate(5.5).
     */
    fun <M1, M2> sumQuery(
        q1: Query<M1, P>,
        q2: Query<M2, P>,
        predicate: (Number) -> Any?
    ): Query<Pair<M1, M2>, P> {
        val monoid = queryMonoid<Pair<M1, M2>>({ (a1, a2), (b1, b2) -> q1.queryMonoid.append(a1, b1) to q2.queryMonoid.append(a2, b2) }, q1.queryMonoid.identity to q2.queryMonoid.identity)
        val delta = queryDelta(
            { evt, eff ->
                val d1 = q1.delta.lift(evt, eff)
                val d2 = q2.delta.lift(evt, eff)
                makeAndOrQuery(d1, d2)
            },
            { s, eff ->
                val m = s?.asStringGroup()
                if (m == null) {
                    q1.queryMonoid.identity to q2.queryMonoid.identity
                } else {
                    q1.delta.interpret(m["a"], eff) to q2.delta.interpret(m["b"], eff)
                }
            }
        )
        return query(
            monoid,
            { _, m -> predicate((m.first as Number).toDouble() + (m.second as Number).toDouble()).asQueryResultType() },
            delta
        )
    }

    /**
     * Keeps the earliest n aggregates. It reuses lastN's delta with sign -1, so events are keyed
     * by negated time. Descending key order is then ascending time, which lists the earliest
     * events first.
     */
    fun <M> firstN(
        underlyingQuery: Query<M, P>,
        eventIdentifier: String,
        n: Number
    ): Query<List<M>, P> {
        val monoid = object : QueryMonoid<List<M>> {
            override val identity: List<M> = listOf()
            override fun append(a: List<M>, b: List<M>): List<M> {
                val count = n.toInt()
                // Fills from b only until n entries exist. With n=2, [x] append [y,z] gives [x,y];
                // an already full a discards b.
                return if (count > a.size) a + b.take(count - a.size) else a
            }
        }
        val delta = lastN(underlyingQuery, eventIdentifier, n, -1).delta
        return object : Query<List<M>, P> {
            override val queryMonoid: QueryMonoid<List<M>> = monoid
            override val delta: QueryDelta<List<M>, P> = delta
            override fun result(eff: QueryEffect, m: List<M>): QueryResultType =
                underlyingQuery.result(
                    eff,
                    m.fold(underlyingQuery.queryMonoid.identity) { acc, x -> underlyingQuery.queryMonoid.append(acc, x) }
                )
        }
    }

    /**
     * Keeps the last n per-event aggregates. Each lift wraps the underlying state in a
     * count-limited group of size n, keyed by time times sgn. Append keeps the tail of the
     * concatenation: with n=2, [x,y] append [z] gives [y,z]. The result folds the list with the
     * underlying monoid before applying the underlying result.
     */
    fun <M> lastN(
        underlyingQuery: Query<M, P>,
        eventIdentifier: String,
        n: Number,
        sgn: Number = 1
    ): Query<List<M>, P> {
        val monoid = object : QueryMonoid<List<M>> {
            override val identity: List<M> = listOf()
            override fun append(a: List<M>, b: List<M>): List<M> = (a + b).takeLast(n.toInt())
        }
        val delta = object : QueryDelta<List<M>, P> {
            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? {
                val state = underlyingQuery.delta.lift(evt, eff)
                // The time is read before the underlying lift is checked, so any event without a
                // time throws, even one the underlying query ignores.
                val time = evt.getProperty(timePath).asNumberOrThrow().toLong() * sgn.toInt()
                return state?.let {
                    // Moves the underlying node's primitive commands onto the outer node and
                    // stores the child without them; interpret puts them back.
                    CRDTState(
                        StateNode(
                            (it.state.value() as StateNode?)?.commands,
                            StatePayload.NumberGroup(
                                CRDTGroup.CountLimit(n.toInt(), null, mapOf(Num.NInt(time) to it.dropPrimitiveCommands()))
                            ),
                        )
                    )
                }
            }

            override fun interpret(s: CRDTState?, eff: QueryEffect): List<M> {
                if (s != null) {
                    val group = s.asCountLimitedGroup<Num>()?.group
                    if (group != null) {
                        // Descending keys put the newest event first when sgn is 1. Each child is
                        // interpreted with the outer node's commands reattached.
                        return group.keys.sortedDescending().map { key ->
                            underlyingQuery.delta.interpret(
                                group[key]?.withPrimitiveCommands((s.state.value() as StateNode?)?.commands),
                                eff
                            )
                        }
                    }
                }
                // A null state, or one that is not a count-limited group, yields an empty list.
                return emptyList()
            }
        }
        return object : Query<List<M>, P> {
            override val queryMonoid: QueryMonoid<List<M>> = monoid
            override val delta: QueryDelta<List<M>, P> = delta
            override fun result(eff: QueryEffect, m: List<M>): QueryResultType =
                underlyingQuery.result(
                    eff,
                    m.fold(underlyingQuery.queryMonoid.identity) { acc, x -> underlyingQuery.queryMonoid.append(acc, x) }
                )
        }
    }

    /**
     * Pairs an aggregate with the session or view id it belongs to; a null uuid means no id has
     * been seen.
     */
    data class SessionViewQueryState<M>(val uuid: String?, val m: M)

    /**
     * Scopes the underlying query to one session or view. Lift stores the underlying state under
     * the event's id from prop, and drops events without an id. Interpret reads only the entry for
     * the current id from getter. The result uses the aggregate only when its uuid equals the
     * current id, and otherwise uses the identity.
     */
    private fun <M> sessionViewQuery(
        getter: (QueryEffect) -> String?,
        prop: List<String>,
        windowSize: Int = 1800000
    ): (Query<M, P>) -> Query<SessionViewQueryState<M>, P> {
        return { query ->
            val monoid = queryMonoid<SessionViewQueryState<M>>(
                { a, b ->
                    if (b.uuid == null || a.uuid == b.uuid) {
                        // b has no id, or the same id as a, so the aggregates merge and a's id is
                        // kept.
                        SessionViewQueryState(a.uuid, query.queryMonoid.append(a.m, b.m))
                    } else {
                        // A different id replaces the whole state. For example, (s1, 3) append
                        // (s2, 1) gives (s2, 1).
                        b
                    }
                },
                SessionViewQueryState(null, query.queryMonoid.identity)
            )
            val delta = queryDelta(
                { evt, eff ->
                    val id = evt.getProperty(prop).asString()
                    if (id == null) null else query.delta.lift(evt, eff)?.let { state -> CRDTState(mapOf(id to state)) }
                },
                { s, eff ->
                    val id = getter(eff)
                    // Without a current id, the underlying query interprets null.
                    SessionViewQueryState(id, query.delta.interpret(id?.let { s?.asStringGroup()?.get(it) }, eff))
                }
            )
            this.query(
                monoid,
                { eff, m -> query.result(eff, if (m.uuid == getter(eff)) m.m else query.queryMonoid.identity) },
                delta
            )
        }
    }

    /**
     * Scopes by eff.sessionId and reads the event's "session_id".
     */
    fun <M> sessionQuery(
        underlyingQuery: Query<M, P>
    ): Query<SessionViewQueryState<M>, P> =
        sessionViewQuery<M>({ eff -> eff.sessionId }, listOf("session_id"), 30 * 60 * 1000)(underlyingQuery)

    /**
     * Scopes by eff.viewId and reads the event's "view_id".
     */
    fun <M> viewQuery(underlyingQuery: Query<M, P>): Query<SessionViewQueryState<M>, P> =
        sessionViewQuery<M>({ eff -> eff.viewId }, listOf("view_id"), 5 * 60 * 1000)(underlyingQuery)

    /**
     * n is the lowest bucket index still in the window, and m maps bucket indices to aggregates.
     */
    data class TimeWindowMonoidState<N>(
        val n: Long?,
        val m: Map<Long, N>
    )

    /**
     * Splits a window of length t_ into buckets about k_ wide, so r=ceil(t_/k_). With t_=1000 and
     * k_=100, r=10, and an event at time 1234 lands in bucket 123 with window start
     * bucket(234)=23.
     */
    fun <M> timeWindow(underlyingQuery: Query<M, P>, t_: Number, k_: Number = 100L): Query<TimeWindowMonoidState<M>, P> {
        val r = Math.ceil(t_.toDouble() / k_.toDouble())

        // index of the bucket, r wide, that holds the given time
        fun bucket(time: Long): Long = Math.floor(time / r).toLong()

        // state whose window starts t_ before now and holds a in the bucket of time
        fun <A> lift(now: Long, time: Long, a: A): TimeWindowMonoidState<A> =
            TimeWindowMonoidState(bucket(now - t_.toLong()), mapOf(bucket(time) to a))

        val monoid = queryMonoid<TimeWindowMonoidState<M>>(
            { a, b ->
                val n = maxOf(a.n ?: Long.MIN_VALUE, b.n ?: Long.MIN_VALUE)
                // Drops buckets below the new start, and merges buckets present on both sides with
                // the underlying append.
                TimeWindowMonoidState(
                    n,
                    (a.m.keys + b.m.keys).filter { it >= n }.associateWith { key ->
                        val x = a.m[key]
                        val y = b.m[key]
                        when {
                            // The keys come from the union of both maps, so when x is null, y is
                            // present.
                            x == null -> y as M
                            y == null -> x
                            else -> underlyingQuery.queryMonoid.append(x, y)
                        }
                    }
                )
            },
            TimeWindowMonoidState(Long.MIN_VALUE, mapOf())
        )
        val delta = queryDelta(
            { evt, eff ->
                val time = evt.getProperty(timePath).asNumberOrThrow().toLong()
                // Stores the underlying state under the event's time as a string key, so that
                // interpret can recover the time.
                underlyingQuery.delta.lift(evt, eff)?.let { state -> CRDTState(mapOf(time.toString() to state)) }
            },
            { s, eff ->
                s?.asStringGroup().orEmpty().entries.fold(monoid.identity) { acc, (key, state) ->
                    val time = key.toLong()
                    monoid.append(acc, lift(time, time, underlyingQuery.delta.interpret(state, eff)))
                }
            }
        )
        // Folds all buckets still in the window with the underlying monoid, then applies the
        // underlying result.
        return query(
            monoid,
            { eff, m ->
                underlyingQuery.result(
                    eff,
                    m.m.values.fold(underlyingQuery.queryMonoid.identity) { acc, x -> underlyingQuery.queryMonoid.append(acc, x) }
                )
            },
            delta
        )
    }

    /**
     * Sums a numeric property over matching events. Non-negative values go into the first tuple
     * slot and the magnitudes of negative values into the second. Interpret subtracts the second
     * slot from the first, so a state of (5.0, 2.0) reads as 3.0, and a missing state reads as
     * 0.0.
     */
    fun sumWhere(
        eventIdentifier: String,
        filter: (PropertyObject<P>) -> Boolean,
        property: PropertyPath,
        predicate: (Number) -> Any? = predicates.id()
    ): Query<Number, P> {
        val monoid = object : QueryMonoid<Number> {
            override val identity: Number = 0.0
            override fun append(a: Number, b: Number): Number {
                return a.toDouble() + b.toDouble()
            }
        }
        val delta = object : QueryDelta<Number, P> {
            override fun interpret(s: CRDTState?, eff: QueryEffect): Number =
                s?.asPair()?.let { (a, b) -> a.number.toDouble() - b.number.toDouble() } ?: 0.0

            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? =
                if (evt.getProperty(namePath)?.asString() == eventIdentifier && filter(evt)) {
                    val v = evt.getProperty(property)?.asNumber()
                    when {
                        // A missing or non-numeric property contributes nothing.
                        v == null ->
                            null
                        // The negative value is stored as its positive magnitude, with a Null
                        // placeholder in the first slot.
                        v < 0 ->
                            CRDTState(
                                PrimitiveCommands(
                                    listOf(PrimitiveOperation.Add(2))
                                ),
                                StatePayload.Tuple(
                                    listOf(
                                        ExtendedAlgebra.Null,
                                        ExtendedAlgebra.Value(Num.NFloat(-v))
                                    )
                                ),
                            )
                        else ->
                            CRDTState(
                                PrimitiveCommands(
                                    listOf(PrimitiveOperation.Add(2))
                                ),
                                StatePayload.Tuple(
                                    listOf(
                                        ExtendedAlgebra.Value(Num.NFloat(v))
                                    )
                                ),
                            )
                    }
                } else null
        }
        return query(monoid, { _, m -> predicate(m).asQueryResultType() }, delta)
    }

    /**
     * Counts the distinct sessions that had a matching event. Each match lifts to a count-limited
     * string group of at most maxN entries, keyed by session_id and holding a tuple with 1. Events
     * without a session_id are ignored.
     */
    fun distinctSessionCountQuery(
        eventIdentifier: String,
        filter: (PropertyObject<P>) -> Boolean,
        predicate: (Number) -> Any?,
        maxN: Number
    ): Query<Map<String, Number>, P> {
        fun sessionId(obj: PropertyObject<P>): String? =
            obj.getProperty(listOf("session_id")).asString()

        val monoid = object : QueryMonoid<Map<String, Number>> {
            override val identity: Map<String, Number> = mapOf()
            override fun append(a: Map<String, Number>, b: Map<String, Number>): Map<String, Number> = a.merge(b)
        }
        val delta = object : QueryDelta<Map<String, Number>, P> {
            // Maps each session to the first slot of its tuple, or to 0 when that slot cannot be
            // read.
            override fun interpret(s: CRDTState?, eff: QueryEffect): Map<String, Number> =
                when (val sessions = s?.let { it.asCountLimitedGroup<String>()?.group }) {
                    null ->
                        mapOf()
                    else ->
                        sessions.mapNotNull { (k, v) ->
                            val value = (v.state.value() as? StateNode)?.payload?.asTuple()?.value?.let { l ->
                                l[0]?.value()?.number
                            } ?: 0
                            k to value
                        }.toMap()
                }

            override fun lift(evt: PropertyObject<P>, eff: QueryEffect): CRDTState? {
                val id = sessionId(evt)
                return when {
                    id != null && evt.getProperty(namePath)?.asString() == eventIdentifier && filter(evt) ->
                        CRDTState(
                            StateNode(
                                PrimitiveCommands(
                                    listOf(
                                        PrimitiveOperation.Add()
                                    )
                                ),
                                StatePayload.StringGroup(
                                    CRDTGroup.CountLimit(
                                        maxN.toInt(), null, mapOf(id to CRDTState(StatePayload.Tuple.values(listOf(Num.NInt(1L)))))
                                    )
                                ),
                            )
                        )
                    else ->
                        null
                }
            }
        }
        // The predicate sees only the number of distinct sessions, not their counts.
        return query(monoid, { _, m -> predicate(m.size).asQueryResultType() }, delta)
    }
}
