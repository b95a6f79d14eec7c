package com.welredor.queryengine.state

/**
 * Keyed child states. Windowed drops keys below its window start; CountLimit and UniqueLimit keep
 * the n largest keys and remember in limit the largest key they let go.
 */
sealed class CRDTGroup<K : Any> {
    abstract val group: Map<K, CRDTState>

    abstract fun withGroup(m: Map<K, CRDTState>): CRDTGroup<K>

    data class Unbounded<K : Any>(val value: Map<K, CRDTState>) : CRDTGroup<K>() {
        override val group: Map<K, CRDTState> get() = value
        override fun withGroup(m: Map<K, CRDTState>): CRDTGroup<K> = Unbounded(m)
    }

    data class Windowed<K : Any>(val key: K?, override val group: Map<K, CRDTState>) : CRDTGroup<K>() {
        override fun withGroup(m: Map<K, CRDTState>): CRDTGroup<K> = copy(group = m)
    }

    data class CountLimit<K : Any>(val n: Int, val limit: K?, override val group: Map<K, CRDTState>) : CRDTGroup<K>() {
        override fun withGroup(m: Map<K, CRDTState>): CRDTGroup<K> = copy(group = m)
    }

    data class UniqueLimit<K : Any>(val n: Int, val limit: K?, override val group: Map<K, CRDTState>) : CRDTGroup<K>() {
        override fun withGroup(m: Map<K, CRDTState>): CRDTGroup<K> = copy(group = m)
    }

    fun isEmpty(): Boolean = group.isEmpty()

    fun map(f: (CRDTState) -> CRDTState): CRDTGroup<K> = withGroup(group.mapValues { f(it.value) })

    /** Drops the children that hold nothing. */
    fun clean(): CRDTGroup<K> = withGroup(group.filterValues { !it.isEmpty() })

    fun collect(f: (CRDTState) -> CRDTState): CRDTGroup<K> = map(f).clean()
}

fun <K : Comparable<K>> Map<K, CRDTState>.toUnboundedGroup(): CRDTGroup<K> = CRDTGroup.Unbounded(this)

fun <K : Comparable<K>> Map<K, CRDTState>.toWindowedGroup(key: K?): CRDTGroup<K> =
    CRDTGroup.Windowed(key, if (key == null) this else filterKeys { it >= key })

fun <K : Comparable<K>> Map<K, CRDTState>.toCountLimitGroup(n: Int, limit: K?): CRDTGroup.CountLimit<K> =
    limited(n, limit).let { (kept, newLimit) -> CRDTGroup.CountLimit(n, newLimit, kept) }

fun <K : Comparable<K>> Map<K, CRDTState>.toUniqueLimitGroup(n: Int, limit: K?): CRDTGroup.UniqueLimit<K> =
    limited(n, limit).let { (kept, newLimit) -> CRDTGroup.UniqueLimit(n, newLimit, kept) }

// Keeps the n largest keys above limit; the new limit is the largest key let go
private fun <K : Comparable<K>> Map<K, CRDTState>.limited(n: Int, limit: K?): Pair<Map<K, CRDTState>, K?> {
    val keys = keys.filter { limit == null || it > limit }.sortedDescending()
    val dropped = keys.drop(n).maxOrNull()
    return keys.take(n).associateWith { getValue(it) } to getMax(limit, dropped)
}

fun <K : Comparable<K>> getMax(a: K?, b: K?): K? =
    when {
        a == null -> b
        b == null -> a
        else -> maxOf(a, b)
    }
