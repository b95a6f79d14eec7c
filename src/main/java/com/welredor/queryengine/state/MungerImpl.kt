/*
 * Combines two CRDTState values in one of three modes (append, join, delta) by passing a node
 * combiner through ExtendedAlgebra.flatMap2 for the chosen Combination. Two nodes combine only
 * when their primitive command lists are compatible; their payloads are then merged by kind.
 * Groups are merged key by key, recursing into each nested state. Tuples are combined segment by
 * segment, one primitive operation per segment. Results are normalised: a node with an empty
 * payload becomes null or ExtendedAlgebra.Null, and trailing Null slots are trimmed from tuples.
 */
package com.welredor.queryengine.state

import com.welredor.queryengine.state.CRDTGroup.CountLimit
import com.welredor.queryengine.state.CRDTGroup.Unbounded
import com.welredor.queryengine.state.CRDTGroup.UniqueLimit
import com.welredor.queryengine.state.CRDTGroup.Windowed
import com.welredor.queryengine.state.PrimitiveOperation.Bounded

/**
 * A null argument means the key is absent on that side, and a null result removes the key from the
 * merged map built by mergeMaps.
 */
private typealias MergeFn = (CRDTState?, CRDTState?) -> CRDTState?

internal object MungerImpl : Munger {
    override fun append(a: CRDTState, b: CRDTState): CRDTState =
        combineImpl(
            combination = Combination.Append,
            a = a,
            b = b,
            combine = appendNodes
        )

    override fun join(a: CRDTState, b: CRDTState): CRDTState =
        combineImpl(
            combination = Combination.Join,
            a = a,
            b = b,
            combine = joinNodes
        )

    override fun delta(a: CRDTState, b: CRDTState): CRDTState =
        combineImpl(
            combination = Combination.Delta,
            a = a,
            b = b,
            combine = deltaNodes
        )

    // The three public entry points differ only in the Combination and node combiner they pass
    // here; flatMap2 decides, per combination, how the two wrapped states are paired before the
    // adapted combiner runs.
    private fun combineImpl(
        combination: Combination,
        a: CRDTState,
        b: CRDTState,
        combine: (StateNode, StateNode) -> ExtendedAlgebra<StateNode>
    ): CRDTState =
        CRDTState(
            ExtendedAlgebra.flatMap2 (
                combination,
                a.state,
                b.state,
                combineAdapter(combine)
            )
        )

    // Used as the empty remainder in partitionTuple when a segment consumes the whole tuple.
    private val emptyExtendedAlgebraNumList: List<ExtendedAlgebra<Num>> = emptyList()

    // combineNodes signals a vanished state with null, so the lambda turns that into
    // ExtendedAlgebra.Null for maybeTraverse.
    private fun maybeRecurse(
        combination: Combination,
        commands: List<PrimitiveOperation>?,
        nodeA: ExtendedAlgebra<StateNode>?,
        nodeB: ExtendedAlgebra<StateNode>?
    ): ExtendedAlgebra<StateNode>? =
        combination.maybeTraverse(
            nodeA,
            nodeB
        ) { a, b -> combineNodes(combination, a, b, commands) ?: ExtendedAlgebra.Null }

    // Both payloads must be the same kind, otherwise the result is an Error; tupleCombination
    // applies only to the tuple branch, and combineNodes passes the same value for both.
    private fun combinePayloads(
        combination: Combination,
        tupleCombination: Combination,
        cmds: List<PrimitiveOperation>?,
        payloadA: StatePayload?,
        payloadB: StatePayload?
    ): ExtendedAlgebra<StatePayload> {
        val res: ExtendedAlgebra<StatePayload>? =
            if (payloadA is StatePayload.StringGroup && payloadB is StatePayload.StringGroup)
                // Each key's nested state is combined by recursing through maybeRecurse, and a
                // null outcome drops that key from the merged group.
                combineGroups(
                    payloadA.value,
                    payloadB.value
                ) { a: CRDTState?, b: CRDTState? ->
                    maybeRecurse(
                        combination,
                        cmds,
                        a?.state,
                        b?.state
                    )?.let { CRDTState(it) }
                }.map(toStringPayload)

            else if (payloadA is StatePayload.NumberGroup && payloadB is StatePayload.NumberGroup)
                combineGroups(
                    payloadA.value,
                    payloadB.value
                ) { a: CRDTState?, b: CRDTState? ->
                    maybeRecurse(
                        combination,
                        cmds,
                        a?.state,
                        b?.state
                    )?.let { CRDTState(it) }
                }.map(toNumberPayload)

            else if (payloadA is StatePayload.Tuple && payloadB is StatePayload.Tuple)
                // A null command list becomes empty, so combineTuplesRecurse applies Max to the
                // whole tuple.
                ExtendedAlgebra.Value(
                    StatePayload.Tuple(
                        combineTuples(
                            tupleCombination,
                            cmds ?: emptyList(),
                            payloadA.value,
                            payloadB.value
                        )
                    )
                )

            else null

        // res is null only when neither payload pair matched any of the three kinds.
        return res ?: ExtendedAlgebra.Error("non matching payloads")
    }

    @Suppress("LongMethod")
    internal fun combineNodes(
        combination: Combination,
        nodeA: ExtendedAlgebra<StateNode>,
        nodeB: ExtendedAlgebra<StateNode>,
        cmds: List<PrimitiveOperation>?
    ): ExtendedAlgebra<StateNode>? {
        val state: ExtendedAlgebra<StateNode> = ExtendedAlgebra.flatMap2(
            combination,
            nodeA,
            nodeB
        ) { a: StateNode, b: StateNode ->
            if (allCommandsCompatible(a.commands, b.commands)) {
                val primitiveCommands = mergeCommands(a.commands, b.commands)
                // The merged commands, possibly null, are what the new node stores; the caller's
                // cmds are only a fallback for combining the payloads.
                val a_cmds = primitiveCommands ?: cmds

                combinePayloads(
                    combination,
                    combination,
                    a_cmds,
                    a.payload,
                    b.payload)
                        .map { p -> StateNode(primitiveCommands, p) }

            } else ExtendedAlgebra.Error("Non matching primitive strings")
        }

        // Emptiness is checked before clean, so a Null or empty-payload result never reaches
        // cleanNode.
        return if (state.isNullState()) null else state.clean()
    }

    // Returns null when either side is null. Otherwise it keeps a where a equals b or a is Bounded
    // with a bound, and takes b in all other cases. Example: a is Bounded with bound null and b
    // has bound 5, so b is kept. The lists have equal size when both are non-null, because
    // allCommandsCompatible checks this first.
    private fun mergeCommands(
        csa: List<PrimitiveOperation>?,
        csb: List<PrimitiveOperation>?
    ): PrimitiveCommands? =
        if (csa == null || csb == null) null
        else csa.zip(csb) { a, b -> if (a == b || (a is Bounded && a.bound != null)) a else b }
            .asPrimitiveCommands()

    // Two lists are compatible when both are null, or when they have the same size and each pair
    // is either equal or of the same Bounded subclass with at most one bound set.
    private fun allCommandsCompatible(
        csa: List<PrimitiveOperation>?,
        csb: List<PrimitiveOperation>?
    ): Boolean =
        when {
            csa == null && csb == null -> true

            csa == null || csb == null || csa.size != csb.size -> false

            else -> csa.zip(csb).all { (a, b) ->
                a == b || (a is Bounded
                        && b is Bounded
                        && a::class == b::class
                        && !(a.bound != null && b.bound != null))
            }
        }

    // A tuple payload that is empty and carries no commands collapses to Null; every other node is
    // passed through cleanNode.
    private fun ExtendedAlgebra<StateNode>.clean(): ExtendedAlgebra<StateNode> =
        if (value()?.payload is StatePayload.Tuple
            && value()?.payload?.isEmpty == true
            && value()?.commands == null
        )
            ExtendedAlgebra.Null
        else
            map(cleanNode)

    private fun ExtendedAlgebra<StateNode>.isNullState(): Boolean =
        this == ExtendedAlgebra.Null || value()?.payload?.isEmpty == true

    // Sorted ascending by key, because mergeMapsMerge walks both lists in step like a merge sort.
    private fun <K : Comparable<K>, V> Map<K, V>.toListAndSort(): List<Pair<K, V>> =
        map { (k, v) -> Pair(k, v) }.sortedWith { a: Pair<K, V>, b: Pair<K, V> -> a.first.compareTo(b.first) }

    // Walks two sorted lists and calls fn(a, null) for keys only in xs, fn(null, b) for keys only
    // in ys and fn(a, b) for shared keys. Example: xs keys [1,3] and ys keys [2,3] give
    // fn(a1,null), then fn(null,b2), then fn(a3,b3). Pairs are appended after the recursive call,
    // so the output is in descending key order, which mergeMaps ignores. Recursion goes one level
    // deeper for each step.
    private fun <K : Comparable<K>> mergeMapsMerge(
        fn: MergeFn,
        xs: List<Pair<K, CRDTState?>>,
        ys: List<Pair<K, CRDTState?>>
    ): List<Pair<K, CRDTState?>> =
        when {
            xs.isEmpty() -> ys.map { (k, b) -> Pair(k, fn(null, b)) }

            ys.isEmpty() -> xs.map { (k, a) -> Pair(k, fn(a, null)) }

            else -> {
                val (k1, a) = xs[0]
                val (k2, b) = ys[0]

                when {
                    k1 < k2 -> mergeMapsMerge(
                        fn,
                        xs.subList(1, xs.size),
                        ys
                    ) + Pair(k1, fn.invoke(a, null))

                    k1 > k2 -> mergeMapsMerge(
                        fn,
                        xs,
                        ys.subList(1, ys.size)
                    ) + Pair(k2, fn.invoke(null, b))

                    else -> mergeMapsMerge(
                        fn,
                        xs.subList(1, xs.size),
                        ys.subList(1, ys.size)
                    ) + Pair(k2, fn.invoke(a, b))
                }
            }
        }

    // Pairs whose merged value is null are left out, so the result is empty when every key was
    // dropped.
    private fun <K : Comparable<K>> mergeMaps(
        fn: MergeFn,
        a: Map<K, CRDTState>,
        b: Map<K, CRDTState>
    ): Map<K, CRDTState> =
        mergeMapsMerge(
            fn,
            a.toListAndSort(), b.toListAndSort()
        )
            .let { listMap ->
                hashMapOf<K, CRDTState>().let { res ->
                    listMap.forEach { (k, v) ->
                        v?.let {
                            res[k] = v
                        }
                    }
                    res
                }
            }

    // Both groups must be the same variant. Unbounded and Windowed pass null to create when the
    // merge leaves no keys, and Windowed keeps the larger of the two keys.
    private fun <K : Comparable<K>> combineGroups(
        grpA: CRDTGroup<K>,
        grpB: CRDTGroup<K>,
        fn: MergeFn
    ): ExtendedAlgebra<CRDTGroup<K>> =
        when {
            grpA is Unbounded && grpB is Unbounded -> {
                val map = mergeMaps(
                    fn,
                    grpA.value,
                    grpB.value
                )

                ExtendedAlgebra.create(
                    if (map.isEmpty()) null
                    else map.toUnboundedGroup()
                )
            }

            grpA is Windowed && grpB is Windowed -> {
                val group = mergeMaps(
                    fn,
                    grpA.group,
                    grpB.group
                )

                ExtendedAlgebra.create(
                    if (group.isEmpty()) null
                    else group.toWindowedGroup(getMax(
                        grpA.key,
                        grpB.key
                    ))
                )
            }

            // Counts must match. The new limit is the larger of the two. The result is Null only
            // when the merged map is empty and the limit equals grpB's, so an empty group is still
            // returned when grpA raised the limit.
            grpA is CountLimit && grpB is CountLimit ->
                if (grpA.n == grpB.n) {
                    val group = mergeMaps(
                        fn,
                        grpA.group,
                        grpB.group
                    )

                    val limit = group.toCountLimitGroup(
                        grpA.n,
                        getMax(
                            grpA.limit,
                            grpB.limit
                        )
                    )

                    if (group.isNotEmpty() || limit.limit != grpB.limit)
                        ExtendedAlgebra.create(limit)
                    else ExtendedAlgebra.Null

                } else ExtendedAlgebra.Error("non matching counts")


            // Same rule as CountLimit: equal n is required, the larger limit wins, and the result
            // is Null only when nothing is left and grpB's limit is unchanged.
            grpA is UniqueLimit && grpB is UniqueLimit ->
                if (grpA.n == grpB.n){
                    val group = mergeMaps(
                        fn,
                        grpA.group,
                        grpB.group
                    )

                    val limit = group.toUniqueLimitGroup(
                        grpA.n,
                        getMax(
                            grpA.limit,
                            grpB.limit
                        )
                    )

                    if (group.isNotEmpty() || limit.limit != grpB.limit)
                        ExtendedAlgebra.create(limit)
                    else ExtendedAlgebra.Null

                } else ExtendedAlgebra.Error("non matching counts")


            else -> ExtendedAlgebra.Error("non matching group types")
        }

    // Splits off the first i slots, padding with Null when the list is short. Example: i=3 and [a]
    // give ([a,Null,Null], []), while [a,b,c,d] gives ([a,b,c], [d]).
    private fun partitionTuple(i: Int, xs: List<ExtendedAlgebra<Num>>): Pair<List<ExtendedAlgebra<Num>>, List<ExtendedAlgebra<Num>>> =
        when (val size = xs.size) {
            i ->
                Pair(
                    xs,
                    emptyExtendedAlgebraNumList
                )

            else ->
                if (size < i)
                    Pair(
                        xs + List(i - size) { ExtendedAlgebra.Null },
                        emptyExtendedAlgebraNumList
                    )

                else
                    Pair(
                        xs.subList(0, i),
                        xs.subList(i, size)
                    )
        }

    // Each operation consumes op.n slots from both tuples and applies combination.operation to
    // that segment; once the operations run out, the leftover slots are combined with Max.
    // Example: one op with n=2, tupA [a0,a1,a2] and tupB [b0] give segments [a0,a1] and [b0,Null],
    // and then Max over [a2] and [].
    private fun combineTuplesRecurse(
        combination: Combination,
        ops: List<PrimitiveOperation>,
        tupA: List<ExtendedAlgebra<Num>>,
        tupB: List<ExtendedAlgebra<Num>>
    ): List<ExtendedAlgebra<Num>> =
        if (ops.isEmpty())
            combination.operation(
                op = PrimitiveOperation.Max(),
                tupA = tupA,
                tupB = tupB
            )

        else {
            val op = ops.first()
            val (x, y) = partitionTuple(
                op.n,
                tupA
            )
            val (w, z) = partitionTuple(
                op.n,
                tupB
            )

            combination
                .operation(
                    op,
                    x,
                    w
                )
                .plus(combineTuplesRecurse(
                    combination,
                    ops.subList(1, ops.size),
                    y,
                    z
                ))
        }

    // Trailing Null entries can come from padding in partitionTuple, so they are trimmed to keep
    // tuples minimal.
    private fun combineTuples(
        combination: Combination,
        ops: List<PrimitiveOperation>,
        tupA: List<ExtendedAlgebra<Num>>,
        tupB: List<ExtendedAlgebra<Num>>
    ): List<ExtendedAlgebra<Num>> =
        combineTuplesRecurse(
            combination,
            ops,
            tupA,
            tupB
        ).let {
            // drop trailing Null entries
            if (it.isNotEmpty()) {
                // The iterator starts past the last element so that previous() scans from the end.
                val i = it.listIterator(it.size)
                while (i.hasPrevious()) {
                    if (i.previous() !is ExtendedAlgebra.Null) {
                        // After previous(), nextIndex() equals the index of the element just
                        // returned. Example: for [v,Null,Null] the scan stops at v with index 0,
                        // so take(1) keeps [v].
                        return it.take(i.nextIndex() + 1)
                    }
                }
                // Every entry was Null, so the tuple becomes empty.
                emptyList()
            }
            else it
        }
}
