package com.welredor.queryengine.state

// The node-level steps MungerImpl combines states with

private fun nodesWith(combination: Combination): (StateNode, StateNode) -> ExtendedAlgebra<StateNode> = { a, b ->
    MungerImpl.combineNodes(combination, ExtendedAlgebra.Value(a), ExtendedAlgebra.Value(b), null) ?: ExtendedAlgebra.Null
}

internal val appendNodes = nodesWith(Combination.Append)

internal val joinNodes = nodesWith(Combination.Join)

internal val deltaNodes = nodesWith(Combination.Delta)

internal fun combineAdapter(
    combine: (StateNode, StateNode) -> ExtendedAlgebra<StateNode>
): (StateNode, StateNode) -> ExtendedAlgebra<StateNode> = combine

internal val toStringPayload: (CRDTGroup<String>) -> StatePayload = { StatePayload.StringGroup(it) }

internal val toNumberPayload: (CRDTGroup<Num>) -> StatePayload = { StatePayload.NumberGroup(it) }

internal val cleanNode: (StateNode) -> StateNode = { it.clean() }

/** Orders lists element by element; a list that is a prefix of the other comes first. */
internal fun <T> listComparator(c: Comparator<T>): Comparator<List<T>> = Comparator { a, b ->
    a.zip(b).map { (x, y) -> c.compare(x, y) }.firstOrNull { it != 0 } ?: a.size.compareTo(b.size)
}
